package ru.elvetor.wpac.Activities.Comments;

interface OnAuthorClickListener {
    void onAuthorClickListener(int id, String authorName, String authorEmail, String authorPhoto);
}
