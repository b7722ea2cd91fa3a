#!/usr/bin/env bash
# The app's host for tests and tries: Debian's WordPress with MariaDB and PHP's built-in server
# on 127.0.0.1 (port WP_PORT, 8765 by default), all kept in .wordpress/.
#   tools/wordpress.sh start  installs the site once (seeded with posts, users of every role,
#                             comments and an application password), starts what is not running
#                             and prints the base URL, user name and application password (also
#                             written to .wordpress/site.properties, which the tests read);
#   tools/wordpress.sh stop   stops what start started.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
home=$root/.wordpress
port=${WP_PORT:-8765}
url=http://127.0.0.1:$port
sock=$home/run/mariadb.sock
site=$home/site

alive() {
  [ -f "$home/run/$1.pid" ] || return 1
  local stat
  stat=$(ps -o stat= -p "$(cat "$home/run/$1.pid")" 2>/dev/null) && [[ $stat != Z* ]]
}

# Each server runs as the leader of its own process group, so the group stops with it (php -S
# workers survive a signal to their master alone).
stop() {
  for name in php mariadb; do
    if alive $name; then
      kill -- -"$(cat "$home/run/$name.pid")" 2>/dev/null || true
    fi
    rm -f "$home/run/$name.pid"
  done
}

start_mariadb() {
  alive mariadb && return
  [ -d "$home/db/mysql" ] || mariadb-install-db --no-defaults --user=root --datadir="$home/db" \
    > "$home/run/install-db.log" 2>&1
  setsid mariadbd --no-defaults --user=root --datadir="$home/db" --socket="$sock" \
    --skip-networking > "$home/run/mariadb.log" 2>&1 < /dev/null &
  echo $! > "$home/run/mariadb.pid"
  for _ in $(seq 150); do
    mariadb-admin --no-defaults --socket="$sock" -uroot ping > /dev/null 2>&1 && break
    sleep 0.2
  done
  mariadb --no-defaults --socket="$sock" -uroot -e "CREATE DATABASE IF NOT EXISTS wordpress;
    CREATE USER IF NOT EXISTS 'wordpress'@'localhost' IDENTIFIED BY 'wordpress';
    GRANT ALL ON wordpress.* TO 'wordpress'@'localhost';"
}

# A docroot of links to Debian's files, with a config and wp-content of its own.
make_site() {
  mkdir -p "$site/wp-content/mu-plugins" "$site/wp-content/uploads"
  for f in /usr/share/wordpress/*; do
    case "${f##*/}" in wp-config.php|wp-content) ;; *) ln -sfn "$f" "$site/${f##*/}" ;; esac
  done
  ln -sfn /usr/share/wordpress/wp-content/plugins "$site/wp-content/plugins"
  ln -sfn /usr/share/wordpress/wp-content/themes "$site/wp-content/themes"
  cp "$root/tools/wordpress/local.php" "$site/wp-content/mu-plugins/local.php"
  cp /usr/share/wordpress/wp-includes/images/w-logo-blue.png "$site/wp-content/avatar.png"
  cat > "$site/wp-config.php" <<PHP
<?php
define('DB_NAME', 'wordpress');
define('DB_USER', 'wordpress');
define('DB_PASSWORD', 'wordpress');
define('DB_HOST', 'localhost:$sock');
define('DB_CHARSET', 'utf8mb4');
define('DB_COLLATE', '');
define('WP_HOME', '$url');
define('WP_SITEURL', '$url');
define('WP_CONTENT_DIR', '$site/wp-content');
define('WP_CONTENT_URL', '$url/wp-content');
define('WP_ENVIRONMENT_TYPE', 'local');
define('WP_HTTP_BLOCK_EXTERNAL', true);
define('DISABLE_WP_CRON', true);
\$table_prefix = 'wp_';
require_once ABSPATH . 'wp-settings.php';
PHP
  cat > "$home/router.php" <<PHP
<?php
define('ABSPATH', '$site/');
\$path = parse_url(\$_SERVER['REQUEST_URI'], PHP_URL_PATH);
if (is_file(ABSPATH . ltrim(\$path, '/'))) {
    return false;
}
require ABSPATH . 'index.php';
PHP
}

start() {
  mkdir -p "$home/run"
  start_mariadb
  make_site
  [ -f "$home/app-password" ] || WPAC_HOME="$home" WPAC_SITE="$site" \
    php "$root/tools/wordpress/install.php" > "$home/run/install.log" 2>&1 \
    || { cat "$home/run/install.log"; exit 1; }
  if ! alive php; then
    PHP_CLI_SERVER_WORKERS=4 setsid php -S "127.0.0.1:$port" -t "$site" "$home/router.php" \
      > "$home/run/php.log" 2>&1 < /dev/null &
    echo $! > "$home/run/php.pid"
    for _ in $(seq 100); do
      (exec 3<> "/dev/tcp/127.0.0.1/$port") 2> /dev/null && break
      sleep 0.1
    done
  fi
  printf 'url=%s\nuser=admin\npassword=%s\n' "$url" "$(cat "$home/app-password")" \
    > "$home/site.properties"
  cat "$home/site.properties"
}

case "${1:-start}" in
  start) start ;;
  stop) stop ;;
  *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
