<?php
/*
 * Must-use plugin of the local test site: avatars come from the site itself (gravatar.com is
 * off this network) and no mail is sent (there is no sendmail).
 */
add_filter('get_avatar_url', function () {
    return content_url('avatar.png');
});
add_filter('pre_wp_mail', '__return_false');
