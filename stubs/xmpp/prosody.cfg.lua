-- Stand-in for the app's chat server (an XMPP server the app reaches as calberia/cms/tool/config.properties
-- says: servicename chat.example on 127.0.0.1:5222): prosody's config. A template: start.sh writes it to
-- target/xmpp with @DIR@ replaced by that folder, beside the certificate it makes there.

-- start.sh runs prosody as the prosody user in the background itself: no daemon, no mod_posix.
daemonize = false
prosody_user = "prosody"
data_path = "@DIR@/data"
certificates = "@DIR@"
log = {
	info = "@DIR@/log/prosody.log";
	error = "@DIR@/log/prosody.err";
}

-- The backend replacement's own account: only admins may create pubsub nodes.
admins = { "admin@chat.example" }

modules_enabled = {
	"disco";
	"roster";
	"saslauth";
	"tls";
	"register";
	"ping";
	"mam";
}
-- posix is loaded on its own on this platform unless disabled.
modules_disabled = { "posix"; "s2s"; "offline"; }

-- One-to-one chats are archived (mod_mam) in SQLite (Debian's lua-dbi-sqlite3), at data/prosody.sqlite, where
-- the backend reads them for the chat history and the message list; everything else stays in files.
storage = { archive = "sql" }
sql = { driver = "SQLite3", database = "prosody.sqlite" }
default_archive_policy = true
archive_expires_after = "never"

-- The backend creates each user's account in band (Smack's AccountManager), as it registers.
allow_registration = true
authentication = "internal_hashed"

-- Connection.login asks for TLS (SecurityMode.required).
c2s_require_encryption = true
c2s_ports = { 5222 }
c2s_interfaces = { "127.0.0.1" }

VirtualHost "chat.example"
	ssl = {
		certificate = "@DIR@/chat.example.crt";
		key = "@DIR@/chat.example.key";
	}

-- Connection.init's PubSubManager: "pubsub." + servicename.
Component "pubsub.chat.example" "pubsub"
	ssl = {
		certificate = "@DIR@/chat.example.crt";
		key = "@DIR@/chat.example.key";
	}
