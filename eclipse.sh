#!/usr/bin/env bash
# Starts Eclipse (platform + JDT, 2023-12, from Maven Central) with every bundle of the project installed.
#   ./eclipse.sh [-data WORKSPACE] [-application ID] [other Eclipse or application arguments...]
# Without -application it opens the IDE workbench (org.eclipse.ui.ide.workbench); with one, such as
# org.eclipse.ant.core.antRunner, it runs that application instead (e.g. -buildfile build.xml). Without -data it
# uses a fresh workspace under runtime/. Builds the project first when its bundles are not built yet (or with
# REBUILD=1). Runs under Xvfb where there is no DISPLAY.
set -euo pipefail
root=$(cd "$(dirname "$0")" && pwd)
rt=$root/runtime
caller=$PWD
cd "$root"

modules() { grep -o '<module>[^<]*</module>' pom.xml | sed 's/<[^>]*>//g' | grep -v '\.tests'; }
built() { for m in $(modules); do ls "$m"/target/*-SNAPSHOT.jar >/dev/null 2>&1 || return 1; done; }
if [ -n "${REBUILD:-}" ] || ! built; then
  releng/wrappers/make-wrappers.sh
  mvn -B -q -DskipTests verify
fi

# The platform: the jars the reactor's own dependencies resolve to, wrapped where Tycho wrapped them.
rm -rf "$rt/plugins" "$rt/configuration"; mkdir -p "$rt/plugins" "$rt/configuration"
mvn -B -q -N dependency:list -DoutputAbsoluteArtifactFilename=true -DoutputFile="$rt/deps.txt" -DexcludeTransitive=false
grep -o '/[^ ]*\.jar' "$rt/deps.txt" | sort -u | while read -r jar; do
  if unzip -p "$jar" META-INF/MANIFEST.MF 2>/dev/null | grep '^Bundle-SymbolicName' >/dev/null; then
    cp "$jar" "$rt/plugins/"
  elif [ -f "${jar%.jar}-wrapped.jar" ]; then
    cp "${jar%.jar}-wrapped.jar" "$rt/plugins/"
  fi
done
cp releng/wrappers/target/wrapped-*.jar "$rt/plugins/"
# The project's bundles and fragments (test bundles left out).
for m in $(modules); do cp "$m"/target/*-SNAPSHOT.jar "$rt/plugins/"; done
# The launcher starts the framework that it finds as plugins/org.eclipse.osgi_<version>.jar beside it, stops it when the
# application ends and exits with the application's exit code.
for j in "$rt"/plugins/org.eclipse.osgi-[0-9]*.jar; do mv "$j" "$rt/plugins/org.eclipse.osgi_${j##*/org.eclipse.osgi-}"; done

{
  printf 'osgi.bundles='
  sep=
  for j in "$rt"/plugins/*.jar; do
    case $(basename "$j") in org.eclipse.osgi_*) continue;; esac
    start=
    case $(basename "$j") in
      org.eclipse.equinox.common-*|org.apache.felix.scr-*|org.eclipse.equinox.event-*|org.apache.aries.spifly.*) start=@2:start;;
      org.eclipse.core.runtime-*) start=@start;;
    esac
    printf '%sreference\\:file\\:%s%s' "$sep" "$j" "$start"; sep=,
  done
  printf '\nosgi.bundles.defaultStartLevel=4\neclipse.application=org.eclipse.ui.ide.workbench\n'
  printf 'osgi.instance.area.default=%s/workspace\n' "$rt"
} > "$rt/configuration/config.ini"

# Eclipse starts in the caller's folder, so relative paths among the arguments (-data, -buildfile) are the caller's.
cd "$caller"

if [ -z "${DISPLAY:-}" ]; then
  exec xvfb-run -a -s "-screen 0 1280x900x24" java -jar "$rt"/plugins/org.eclipse.equinox.launcher-*.jar \
    -configuration "file:$rt/configuration" -clean -consoleLog -nosplash "$@"
fi
exec java -jar "$rt"/plugins/org.eclipse.equinox.launcher-*.jar -configuration "file:$rt/configuration" -clean -consoleLog -nosplash "$@"
