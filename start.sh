#!/bin/sh
# Starts the IDE workbench holding the SDK manager UI and the stand-ins in stubs/ (building it
# first if needed), with the stand-ins' settings pointed at the sample repository and at run/.
# The workbench asks for a restart with exit code 23: it is started again.
cd "$(dirname "$0")" || exit 1
find_product() { ls -d product/target/products/sdkmanager.workbench/linux/gtk/*/ 2>/dev/null | head -n 1; }
[ -n "$(find_product)" ] || mvn -B -q -DskipTests verify || exit 1
product=$(find_product)
mkdir -p run/config
while :; do
  java -Dcom.alrarix.tools.ide.sdk.manager.repository="$PWD/stubs/sample-repository.xml" \
       -Dcom.alrarix.tools.ide.core.configDir="$PWD/run/config" \
       -jar "$product"plugins/org.eclipse.equinox.launcher_*.jar -data "$PWD/run/workspace" -consoleLog "$@"
  rc=$?
  [ "$rc" -eq 23 ] || exit "$rc"
done
