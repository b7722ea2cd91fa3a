<?php
/*
 * Installs the local test site once and seeds it: users of every role, posts (one with a
 * featured image and an ampersand in its title, more than one page of them), approved and held comments, and an application
 * password for admin, saved to $WPAC_HOME/app-password. Run by tools/wordpress.sh.
 */
define('ABSPATH', getenv('WPAC_SITE') . '/');
define('WP_INSTALLING', true);
require ABSPATH . 'wp-load.php';
require ABSPATH . 'wp-admin/includes/upgrade.php';

if (!is_blog_installed()) {
    wp_install('Local site', 'admin', 'admin@example.com', false, '', wp_generate_password(24));
    wp_delete_post(1, true);
}
update_option('permalink_structure', '/%postname%/');
flush_rewrite_rules();
wp_update_user(['ID' => 1, 'display_name' => 'Site Admin', 'description' => 'Runs this site.']);

$users = [
    ['emma', 'Emma Editor', 'editor', 'Edits what the authors write.'],
    ['arthur', 'Arthur Author', 'author', 'Writes about the garden.'],
    ['carla', 'Carla Contributor', 'contributor', ''],
    ['sam', 'Sam Subscriber', 'subscriber', ''],
];
for ($i = 1; $i <= 8; $i++) {
    $users[] = ["reader$i", "Reader $i", 'subscriber', ''];
}
$ids = [];
foreach ($users as [$login, $name, $role, $bio]) {
    $ids[$login] = wp_insert_user([
        'user_login' => $login, 'user_pass' => wp_generate_password(24),
        'user_email' => "$login@example.com", 'display_name' => $name, 'role' => $role,
        'description' => $bio,
    ]);
}

$posts = [];
for ($i = 1; $i <= 14; $i++) {
    $posts[$i] = wp_insert_post([
        'post_title' => $i == 14 ? 'Seeded post 14 & its feature' : "Seeded post $i",
        'post_content' => "<p>Body of seeded post $i.</p>",
        'post_status' => 'publish',
        'post_author' => $i % 2 ? 1 : $ids['arthur'],
        'post_date' => gmdate('Y-m-d H:i:s', time() - (20 - $i) * 3600),
    ]);
}

// The newest post gets a featured image with a medium_large size.
$upload = wp_upload_dir();
copy(ABSPATH . 'wp-includes/images/w-logo-blue.png', $upload['path'] . '/feature.png');
$attachment = wp_insert_attachment([
    'post_mime_type' => 'image/png', 'post_title' => 'Feature', 'post_status' => 'inherit',
], $upload['path'] . '/feature.png', $posts[14]);
wp_update_attachment_metadata($attachment, [
    'width' => 80, 'height' => 80, 'file' => ltrim($upload['subdir'], '/') . '/feature.png',
    'sizes' => ['medium_large' => [
        'file' => 'feature.png', 'width' => 80, 'height' => 80, 'mime-type' => 'image/png',
    ]],
]);
set_post_thumbnail($posts[14], $attachment);

$comments = [['Vera Visitor', '1', 'Nice garden.'], ['Hugo Held', '0', 'Waiting for a look.'],
             ['Olga Open', '1', 'Thanks for the post.']];
for ($i = 1; $i <= 10; $i++) {
    $comments[] = ["Reader $i", '1', "Comment $i of a reader."];
}
foreach ($comments as $n => [$author, $approved, $text]) {
    wp_insert_comment([
        'comment_post_ID' => $posts[14 - $n % 3], 'comment_author' => $author,
        'comment_author_email' => strtolower(strtok($author, ' ')) . '@example.com',
        'comment_content' => $text, 'comment_approved' => $approved,
        'comment_date' => gmdate('Y-m-d H:i:s', time() - (20 - $n) * 60),
    ]);
}

[$password] = WP_Application_Passwords::create_new_application_password(1, ['name' => 'wpac']);
file_put_contents(getenv('WPAC_HOME') . '/app-password', $password);
