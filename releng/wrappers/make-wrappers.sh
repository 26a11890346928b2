#!/usr/bin/env bash
# Builds the wrapper bundles that Eclipse takes from its own third-party repository under names Maven Central
# lacks and installs them into the local Maven repository as com.lanrivia.wrapped:<name>:<version>:
# org.apache.batik.css (batik-css and what it needs, plus org.w3c.css.sac 1.3.0 from xml-apis-ext),
# org.apache.commons.jxpath (commons-jxpath 1.3 with its servlet/jdom/beanutils imports optional),
# org.apache.ant (Ant 1.10 under lib/, where Eclipse's Ant support looks for it), org.junit (JUnit 4, its classes at the
# root, where JDT's JUnit 4 container looks for them), org.hamcrest.core 2.2, which that container also adds, and
# org.apache.lucene.core, .analysis-common and .analysis-smartcn 9.8, which the help system requires.
# Run before the Tycho build, which does not see a pom-first module of its own reactor.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
out=$here/target; mkdir -p "$out"
jars=$(mktemp -d)
mvn -q -B -f "$here/pom.xml" dependency:copy-dependencies -DoutputDirectory="$jars"
wrap() { # name version "jars" "imports" [folder of the jars, or "." to unpack them at the root]
  local name=$1 version=$2 list=$3 imports=$4 lib=${5:-} d exports cp=.; d=$(mktemp -d)
  exports=$(for j in $list; do unzip -Z1 "$jars/$j" | grep '^[a-z].*/.*\.class$' | sed 's|/[^/]*$||'; done | sort -u | tr / . |
    while read -r p; do case $p in org.w3c.css.sac*) echo "$p;version=\"1.3.0\"";; *) echo "$p;version=\"$version\"";; esac; done |
    paste -sd, | sed 's/,/,\n /g')
  if [ "$lib" = . ]; then for j in $list; do unzip -qo "$jars/$j" -x 'META-INF/*' -d "$d"; done; list=$(ls "$d")
  else mkdir -p "$d/$lib"; list=$(for j in $list; do cp "$jars/$j" "$d/$lib"; echo "$lib$j"; done); cp=".,$(echo $list | tr ' ' ',' | sed 's/,/,\n /g')"; fi
  printf 'Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: %s\nBundle-Version: %s\nBundle-ClassPath: %s\nExport-Package: %s\n%b' \
    "$name" "$version" "$cp" "$exports" "${imports:+Import-Package: $(echo "$imports" | sed 's/,/,\n /g')\n}" > "$d/MANIFEST.MF"
  (cd "$d" && jar cfm "$out/wrapped-$name.jar" MANIFEST.MF $list)
  mvn -q -B install:install-file -Dfile="$out/wrapped-$name.jar" -DgroupId=com.lanrivia.wrapped -DartifactId="$name" -Dversion="$version" -Dpackaging=jar
}
wrap org.apache.batik.css 1.17.0 "batik-css-1.17.jar batik-util-1.17.jar batik-i18n-1.17.jar batik-constants-1.17.jar batik-shared-resources-1.17.jar xmlgraphics-commons-2.9.jar xml-apis-ext-1.3.04.jar" \
  "org.w3c.dom,org.w3c.dom.css,org.w3c.dom.events,org.w3c.dom.stylesheets,org.w3c.dom.views,javax.xml.parsers,org.xml.sax,org.xml.sax.helpers"
wrap org.apache.commons.jxpath 1.3.0 "commons-jxpath-1.3.jar" \
  "javax.xml.parsers,javax.xml.transform,javax.xml.transform.dom,org.w3c.dom,javax.servlet;resolution:=optional,javax.servlet.http;resolution:=optional,javax.servlet.jsp;resolution:=optional,org.apache.commons.beanutils;resolution:=optional,org.jdom;resolution:=optional,org.jdom.input;resolution:=optional"
wrap org.apache.ant 1.10.14 "ant-1.10.14.jar ant-launcher-1.10.14.jar" \
  "javax.xml.parsers,org.w3c.dom,org.xml.sax,org.xml.sax.helpers,org.xml.sax.ext,javax.xml.transform,javax.xml.transform.dom,javax.xml.transform.stream" lib/
wrap org.junit 4.13.2 "junit-4.13.2.jar" "org.hamcrest,org.hamcrest.core,javax.management;resolution:=optional" .
wrap org.hamcrest.core 2.2.0 "hamcrest-core-2.2.jar" "org.hamcrest" .
packages() { for j; do unzip -Z1 "$jars/$j" | grep '^org/.*\.class$' | sed 's|/[^/]*$||'; done | sort -u | tr / . | paste -sd,; }
wrap org.apache.lucene.core 9.8.0 "lucene-core-9.8.0.jar" "" lib/
wrap org.apache.lucene.analysis-common 9.8.0 "lucene-analysis-common-9.8.0.jar" "$(packages lucene-core-9.8.0.jar)" lib/
wrap org.apache.lucene.analysis-smartcn 9.8.0 "lucene-analysis-smartcn-9.8.0.jar" \
  "$(packages lucene-core-9.8.0.jar lucene-analysis-common-9.8.0.jar)" lib/
