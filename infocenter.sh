#!/usr/bin/env bash
# Builds this bundle, the example and the host (mvn package), then runs the Eclipse help
# infocenter in the foreground on 127.0.0.1 with both installed. The port is INFOCENTER_PORT
# (default 8081); preferences come from host/plugin_customization.ini. Ctrl-C stops it.
set -e
cd "$(dirname "$0")"
root="$PWD"
port="${INFOCENTER_PORT:-8081}"
mvn -q -DskipTests package

area="$root/target/infocenter"
rm -rf "$area"
mkdir -p "$area"
bundles=""
for jar in "$root"/target/plugins/*.jar; do
	name=$(basename "$jar" .jar)
	name="${name%-*}"
	[ "$name" = org.eclipse.osgi ] && continue
	mark=$(grep "^$name=" host/bundles.properties | cut -d= -f2 || true)
	bundles="$bundles,reference:file:$jar$mark"
done
cat > "$area/config.ini" <<CONFIG
osgi.bundles=${bundles#,},reference:file:$root/target/classes/@start,reference:file:$root/example/
osgi.bundles.defaultStartLevel=4
osgi.clean=true
eclipse.application=org.eclipse.help.base.infocenterApplication
eclipse.pluginCustomization=$root/host/plugin_customization.ini
server_host=127.0.0.1
server_port=$port
org.eclipse.equinox.http.jetty.autostart=false
org.osgi.framework.bootdelegation=javax.xml.*
CONFIG
echo "Infocenter: http://127.0.0.1:$port/help/index.jsp"
exec java -jar "$root"/target/plugins/org.eclipse.osgi-3.19.0.jar -configuration "file:$area" -consoleLog \
	-data "$area/workspace" -eclipse.keyring "$area/secure_storage"
