#!/bin/bash
# Builds the plug-in, the stand-ins of stubs/ and the test fragment with Maven, then starts the
# Eclipse IDE workbench on the platform bundles from Maven Central with them, through Equinox's
# EclipseStarter as the native launcher would.
#   ./workbench.sh run    opens the workbench (needs a display); workspace: $WORKSPACE or target/workspace
#   ./workbench.sh test   runs the tests inside the workbench under Xvfb and exits with their result
set -e
cd "$(dirname "$0")"
mode=${1:-run}
export GSETTINGS_BACKEND=memory   # no dconf service here
# The newest platform bundles need Java 21 or newer: the Temurin JDK under /usr/lib/jvm.
export JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-2*-jdk-* | sort -V | tail -1)
mvn -q -B package

# Batik, xml-apis-ext and xmlgraphics-commons come without OSGi headers, but the workbench's CSS
# engine requires them as bundles: give each plain jar a manifest that exports all its packages.
cd target/plugins
for j in *.jar; do
  unzip -p "$j" META-INF/MANIFEST.MF 2>/dev/null | grep -q "Bundle-SymbolicName" && continue
  base=${j%.jar}; name=${base%-*}; version=${base##*-}
  case $name in batik-*) bsn=org.apache.batik.${name#batik-};; *) bsn=$name;; esac
  packages=$(unzip -Z1 "$j" | grep '\.class$' | grep / | sed 's#/[^/]*$##' | sort -u | tr / . | sed "s/\$/;version=\"$version\"/" | paste -sd, -)
  [ -z "$packages" ] && { rm "$j"; continue; }   # no classes: not needed at run time
  { echo "Bundle-ManifestVersion: 2"; echo "Bundle-SymbolicName: ${bsn//-/.}"; echo "Bundle-Version: $version"
    echo "Export-Package: $packages" | fold -w 70 | sed '2,$s/^/ /'; echo "DynamicImport-Package: *"; } > ../wrap-manifest.txt
  jar ufm "$j" ../wrap-manifest.txt 2>&1 | grep -v "Duplicate name" || true
done
cd ../..

jars=(target/plugins/*.jar stubs/target/stubs-*.jar bundle/target/com.ti.ccstudio.multi.purpose.view.contributors-*.jar)
if [ "$mode" = test ]; then
  jars+=(tests/target/plugins/*.jar tests/target/tests-*.jar)
  configuration=target/test-configuration; workspace=$(mktemp -d)
  launch=(xvfb-run -a -s "-screen 0 1280x1024x24")
else
  configuration=target/configuration; workspace=${WORKSPACE:-$PWD/target/workspace}
  launch=()
fi
bundles=""
for j in "${jars[@]}"; do
  case $(basename "$j") in
    org.eclipse.osgi-*) continue;;                       # the framework itself is on the class path
    org.apache.felix.scr-*|org.apache.aries.spifly*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) start="@2:start";;
    org.eclipse.core.runtime-*) start="@start";;
    *) start="";;                                        # the rest start lazily, on first class load
  esac
  bundles="$bundles,reference:file:$PWD/$j$start"
done
mkdir -p $configuration
printf 'osgi.bundles=%s\nosgi.bundles.defaultStartLevel=4\n' "${bundles#,}" > $configuration/config.ini
exec "${launch[@]}" "$JAVA_HOME/bin/java" $JAVA_OPTS -cp target/plugins/org.eclipse.osgi-*.jar org.eclipse.core.runtime.adaptor.EclipseStarter \
  -configuration $configuration -clean -data "$workspace" -application org.eclipse.ui.ide.workbench -consoleLog -nosplash "${@:2}"
