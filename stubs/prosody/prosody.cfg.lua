-- Chat push server for runs and tests (Debian's prosody): client connections on 127.0.0.1:5222
-- only, no TLS, passwords kept as given (internal_plain), one virtual host "localhost"; no
-- server-to-server, no HTTP. Messages to offline users are kept (mod_offline) and delivered at
-- their login. Data, pid and logs go to $TALRITRO_PROSODY_DIR (default /tmp/talritro-prosody).
-- Accounts: prosodyctl --config stubs/prosody/prosody.cfg.lua register <uid> localhost <password>

local dir = ENV_TALRITRO_PROSODY_DIR or "/tmp/talritro-prosody"

run_as_root = true
data_path = dir .. "/data"
pidfile = dir .. "/prosody.pid"
log = { info = dir .. "/prosody.log" }
certificates = dir

interfaces = { "127.0.0.1" }
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_direct_tls_ports = { }

modules_enabled = { "roster", "saslauth", "disco", "ping" }
modules_disabled = { "s2s", "s2s_auth_certs" }

c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"

VirtualHost "localhost"
