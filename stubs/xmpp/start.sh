#!/usr/bin/env bash
# Stand-in for the app's chat server: starts prosody (Debian package) for the domain chat.example on
# 127.0.0.1:5222, where calberia/cms/tool/config.properties points the app. Makes under target/xmpp (never
# in git): a self-signed certificate for chat.example and pubsub.chat.example, a JKS trust store holding it
# for the JVM (surefire's argLine names it), the config from prosody.cfg.lua, and the backend's admin account
# (its password in target/xmpp/admin.password, read by stubs/server/backend/Chat.java). Runs prosody in the
# background and returns once port 5222 answers. A second run while this tree's prosody is up does nothing.
set -euo pipefail
cd "$(dirname "$0")/../.."

DIR="$PWD/target/xmpp"
DOMAIN=chat.example
STOREPASS=changeit

answers() {
	(exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null
}

# This tree's prosody: the one run with this tree's config.
ours() {
	pgrep -f -- "prosody --config $DIR/prosody.cfg.lua" || true
}

if answers; then
	if [ -n "$(ours)" ] && [ -f "$DIR/truststore.jks" ] && [ -f "$DIR/admin.password" ]; then
		exit 0
	fi
	if [ -z "$(ours)" ]; then
		echo "stubs/xmpp/start.sh: port 5222 is taken by another server (not this tree's prosody); stop it first" >&2
		pgrep -af -- "prosody --config" >&2 || true
		exit 1
	fi
	# Ours, but its certificate and admin password were cleaned away (mvn clean): start it anew.
	kill $(ours)
	for i in $(seq 50); do
		answers || break
		sleep 0.1
	done
fi

mkdir -p "$DIR/data" "$DIR/log"
if [ ! -f "$DIR/truststore.jks" ]; then
	openssl req -x509 -newkey rsa:2048 -nodes -days 365 -subj "/CN=$DOMAIN" \
		-addext "subjectAltName=DNS:$DOMAIN,DNS:pubsub.$DOMAIN" \
		-keyout "$DIR/$DOMAIN.key" -out "$DIR/$DOMAIN.crt" 2>/dev/null
	rm -f "$DIR/truststore.jks"
	keytool -importcert -noprompt -alias "$DOMAIN" -file "$DIR/$DOMAIN.crt" \
		-keystore "$DIR/truststore.jks" -storetype JKS -storepass "$STOREPASS" >/dev/null
fi
sed "s|@DIR@|$DIR|g" stubs/xmpp/prosody.cfg.lua > "$DIR/prosody.cfg.lua"
[ -f "$DIR/admin.password" ] || openssl rand -hex 16 > "$DIR/admin.password"

run=()
if [ "$(id -u)" = 0 ]; then
	chown -R prosody:prosody "$DIR/data" "$DIR/log" "$DIR/$DOMAIN.key"
	run=(runuser -u prosody --)
fi
prosodyctl --config "$DIR/prosody.cfg.lua" unregister admin "$DOMAIN" >/dev/null 2>&1 || true
prosodyctl --config "$DIR/prosody.cfg.lua" register admin "$DOMAIN" "$(cat "$DIR/admin.password")"

nohup "${run[@]}" prosody --config "$DIR/prosody.cfg.lua" >"$DIR/log/stdout.log" 2>&1 &
pid=$!
for i in $(seq 100); do
	if answers; then
		echo "prosody is up on 127.0.0.1:5222 ($DOMAIN), pid $pid"
		exit 0
	fi
	if ! kill -0 "$pid" 2>/dev/null; then
		break
	fi
	sleep 0.1
done
echo "stubs/xmpp/start.sh: prosody did not start; see $DIR/log" >&2
cat "$DIR/log/stdout.log" "$DIR/log/prosody.err" 2>/dev/null >&2 || true
exit 1
