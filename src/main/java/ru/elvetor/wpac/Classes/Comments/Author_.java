package ru.elvetor.wpac.Classes.Comments;

/**
 * An embedded comment author. The app reads no field of it.
 */
public class Author_ {
}
