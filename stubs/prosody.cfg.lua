-- The chat server that stands in for the code's Google Talk host (service gmail.com): Debian's
-- prosody, run by stubs/start on 127.0.0.1:5222. No TLS (Smack 3 refuses a self-signed
-- certificate); legacy jabber:iq:auth, since the app turns SASL off.
run_as_root = true
daemonize = false
pidfile = CFG_CONFIGDIR .. "/run/prosody.pid"
data_path = CFG_CONFIGDIR .. "/run/data"
log = { info = CFG_CONFIGDIR .. "/run/prosody.log" }
plugin_paths = { CFG_CONFIGDIR .. "/prosody-modules" }
certificates = CFG_CONFIGDIR .. "/run"

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_disabled = { "s2s" }
modules_enabled = { "roster", "legacyauth", "groups", "disco", "ping", "friendtracker" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_hashed"
groups_file = CFG_CONFIGDIR .. "/groups.txt"

VirtualHost "gmail.com"
