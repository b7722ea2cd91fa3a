/*
 * Declares the Retrofit calls for posts, comments, media, users and the current user under the
 * wp-json/wp/v2 REST routes; Retrofit builds the implementation from these annotations. Each
 * method returns an unstarted Call that the caller runs with enqueue or execute. The Gson
 * converter set in ApiService maps the JSON replies onto Post, Comment, MediaItem and User. Every
 * method takes the Authorization header as a finished string. Create and update calls send a
 * RequestBody built by the caller, except media upload, which is multipart.
 */
package ru.elvetor.wpac;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import ru.elvetor.wpac.Classes.Comments.Comment;
import ru.elvetor.wpac.Classes.Media.MediaItem;
import ru.elvetor.wpac.Classes.Posts.Post;
import ru.elvetor.wpac.Classes.Users.User;

public interface Api {

    /*
     * Аутентификация
     */

    /**
     * Данный метод возвращает данные текущего пользователя.
     */
    @GET("/wp-json/wp/v2/users/me?_embed&context=edit")
    Call<User> auth(@Header("Authorization") String authData);

    /*
     * Комментарии
     */

    /**
     * Данный метод возвращает список комментариев.
     */
    @GET("/wp-json/wp/v2/comments?_embed&context=edit&status=all")
    Call<List<Comment>> listComments(@Query("page") int page,
                                     @Query("per_page") int perPage,
                                     @Query("status") String status,
                                     @Header("Authorization") String authData);

    /**
     * Возвращает комментарий.
     */
    @GET("/wp-json/wp/v2/comments/{id}?_embed&context=edit")
    Call<Comment> retrieveComment(@Path("id") int id,
                                  @Query("password") String password,
                                  @Header("Authorization") String authData);

    /**
     * Удаляет указанный комментарий.
     */
    @DELETE("/wp-json/wp/v2/comments/{id}")
    Call<Comment> deleteComment(@Path("id") int id,
                                @Query("force") boolean force,
                                @Query("password") String password,
                                @Header("Authorization") String authData);

    /**
     * Добавляет новый комментарий.
     */
    @POST("/wp-json/wp/v2/comments")
    Call<Comment> createComment(@Body RequestBody body,
                                @Header("Authorization") String authData);

    /**
     * Обновляет существующий комментарий.
     */
    @PUT("/wp-json/wp/v2/comments/{id}")
    Call<Comment> updateComment(@Path("id") int id,
                                @Body RequestBody body,
                                @Header("Authorization") String authData);

    /*
     * Медиафайлы
     */

    /**
     * Данный метод возвращает список медиафайлов.
     */
    @GET("/wp-json/wp/v2/media?_embed")
    Call<List<MediaItem>> listMedia(@Query("page") int page,
                                    @Query("per_page") int perPage,
                                    @Query("search") String search,
                                    @Query("media_type") String media,
                                    @Header("Authorization") String authData);

    /**
     * Возвращает медиафайл.
     */
    @GET("/wp-json/wp/v2/media/{id}?_embed")
    Call<MediaItem> retrieveMediaItem(@Path("id") int id,
                                      @Query("password") String password,
                                      @Header("Authorization") String authData);

    /**
     * Удаляет указанный медиафайл.
     */
    @DELETE("/wp-json/wp/v2/media/{id}")
    Call<MediaItem> deleteMediaItem(@Path("id") int id,
                                    @Query("force") boolean force,
                                    @Header("Authorization") String authData);

    /**
     * Добавляет медиафайл.
     */
    @Multipart
    @POST("/wp-json/wp/v2/media")
    Call<MediaItem> createMediaItem(@Part MultipartBody.Part file,
                                    @Header("Content-Disposition") String contentDisposition,
                                    @Header("Content-Type") String contentType,
                                    @Header("Authorization") String authData);

    /**
     * Обновляет существующий медиафайл.
     */
    @PUT("/wp-json/wp/v2/media/{id}")
    Call<MediaItem> updateMediaItem(@Path("id") int id,
                                    @Body RequestBody body,
                                    @Header("Authorization") String authData);

    /*
     * Записи
     */

    /**
     * Данный метод возвращает список записей.
     */
    @GET("/wp-json/wp/v2/posts?_embed")
    Call<List<Post>> listPosts(@Query("page") int page,
                               @Query("per_page") int perPage,
                               @Query("author") Integer author,
                               @Header("Authorization") String authData);

    /**
     * Возвращает запись.
     */
    @GET("/wp-json/wp/v2/posts/{id}?_embed")
    Call<Post> retrievePost(@Path("id") int id,
                            @Query("password") String password,
                            @Header("Authorization") String authData);

    /**
     * Удаляет указанную запись.
     */
    @DELETE("/wp-json/wp/v2/posts/{id}")
    Call<Post> deletePost(@Path("id") int id,
                          @Query("force") boolean force,
                          @Header("Authorization") String authData);

    /**
     * Добавляет запись.
     */
    @POST("/wp-json/wp/v2/posts")
    Call<Post> createPost(@Body RequestBody body,
                          @Header("Authorization") String authData);

    /**
     * Обновляет существующую запись.
     */
    @PUT("/wp-json/wp/v2/posts/{id}")
    Call<Post> updatePost(@Path("id") int id,
                          @Body RequestBody body,
                          @Header("Authorization") String authData);

    /*
     * Пользователи
     */

    /**
     * Данный метод возвращает список пользователей.
     */
    @GET("/wp-json/wp/v2/users?_embed&context=edit")
    Call<List<User>> listUsers(@Query("page") int page,
                               @Query("per_page") int perPage,
                               @Query("search") String search,
                               @Header("Authorization") String authData);

    /**
     * Возвращает пользователя.
     */
    @GET("/wp-json/wp/v2/users/{id}?_embed&context=edit")
    Call<User> retrieveUser(@Path("id") int id,
                            @Header("Authorization") String authData);

    /**
     * Удаляет указанного пользователя.
     */
    @DELETE("/wp-json/wp/v2/users/{id}")
    Call<User> deleteUser(@Path("id") int id,
                          @Query("force") boolean force,
                          @Query("reassign") int reassign,
                          @Header("Authorization") String authData);

    /**
     * Добавляет пользователя.
     */
    @POST("/wp-json/wp/v2/users")
    Call<User> createUser(@Body RequestBody body,
                          @Header("Authorization") String authData);

    /**
     * Обновляет существующего пользователя.
     */
    @PUT("/wp-json/wp/v2/users/{id}")
    Call<User> updateUser(@Path("id") int id,
                          @Body RequestBody body,
                          @Header("Authorization") String authData);

    /*
     * Текущий пользователь
     */

    /**
     * Данный метод возвращает данные текущего пользователя.
     */
    @GET("/wp-json/wp/v2/users/me?_embed&context=edit")
    Call<User> retrieveUserMe(@Header("Authorization") String authData);

    /**
     * Удаляет текущего пользователя.
     */
    @DELETE("/wp-json/wp/v2/users/me")
    Call<User> deleteUserMe(@Query("force") boolean force,
                            @Query("reassign") int reassign,
                            @Header("Authorization") String authData);

    /**
     * Обновляет текущего пользователя.
     */
    @PUT("/wp-json/wp/v2/users/me")
    Call<User> updateUserMe(@Body RequestBody body,
                            @Header("Authorization") String authData);
}
