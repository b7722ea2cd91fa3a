/*
 * Callback through which a tapped author suggestion reports its id, name, email and avatar URL.
 */
package ru.elvetor.wpac.Activities.Comments;

interface OnAuthorClickListener {
    void onAuthorClick(int id, String authorName, String authorEmail, String authorPhoto);
}
