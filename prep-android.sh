#!/bin/bash
# prep-android.sh [EXCLUDES] - run by exec-maven-plugin in generate-sources, after maven-dependency-plugin
# copied the AARs to target/aar/<scope>/ . It
#  1. copies src/main/java to target/src-main minus EXCLUDES (bash globs, ** allowed, relative to src/main/java),
#     and the stand-ins' sources from stubs/,
#  2. puts each AAR's classes.jar (+ libs/*.jar) on Maven's class paths by unzipping it into
#     target/classes (compile/runtime scope) or target/test-classes (test scope),
#  3. makes the AARs' and the app's res/ (written for aapt2) digestible for aapt v1,
#  4. runs aapt once: target/app.ap_ (binary resources + assets) + R.java for the app, and an R for every AAR package,
#  5. writes Robolectric's com/android/tools/test_config.properties (what AGP would generate).
set -euo pipefail
shopt -s globstar nullglob
cd "$(dirname "$0")"
T=$PWD/target X=$PWD/target/aar-x S=$PWD/target/src-main
rm -rf "$S" "$X"; mkdir -p "$X" "$T/classes" "$T/test-classes/com/android/tools"
cp -r src/main/java "$S"; (cd "$S" && for pat in $*; do eval "rm -rf -- $pat"; done)
(cd stubs && find . -name '*.java' -o -name '*.kt' | xargs -r cp --parents -t "$S")  # stand-ins for what can't be had here

fix_res() {  # aapt2-isms -> aapt v1
  for n in "$1"/navigation*; do mkdir -p "${n/navigation/xml}"; mv "$n"/* "${n/navigation/xml}"; rmdir "$n"; done
  find "$1" -name '*.xml' -print0 | xargs -0r perl -0777 -i -pe '
    BEGIN { for (grep m{/values[^/]*/}, @ARGV) { open my $h, "<", $_; local $/; my $t = <$h>;
            $m{$1} = $2 while $t =~ m{<macro name="([^"]+)">([^<]*)</macro>}g } }
    s{<id name=("[^"]*")\s*/>}{<item type="id" name=$1/>}g;                 # no <id> tag
    s{\s*<macro name="[^"]+">[^<]*</macro>}{}g;                              # no <macro>: inline them
    s{\@macro/(\w+)}{$m{$1} // die "undefined macro $1 in $ARGV\n"}ge;
    s{<attr\b[^>]*name="android:[^>]*>}{($t = $&) =~ s/\s+format="[^"]*"//; $t}ge;  # android: attr + format = redefinition
    s{<dimen name=("[^"]+")>([-\d.]+%p?)</dimen>}{<item name=$1 type="dimen" format="fraction">$2</item>}g;
    s{\@navigation/}{\@xml/}g;                                             # no navigation type: nav graphs are xml
    s{"\@id/}{"\@+id/}g unless $ARGV =~ m{/values};                          # forward @id refs in layouts etc.'
}
cp -r src/main/res "$X/app-res"; fix_res "$X/app-res"
res=(-S "$X/app-res") pkgs=() assets=(src/main/assets)
for aar in "$T"/aar/{compile,runtime,test}/*.aar; do
  d=$X/$(basename "$aar" .aar); unzip -qo "$aar" -d "$d"
  case $aar in */test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do unzip -qo "$j" -d "$out"; done
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ]; then
    # the framework aapt builds against is API 29: drop library resources qualified for API 30+, and core's android:lStar
    find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?$' -exec rm -rf {} +
    sed -i '/<attr name="android:lStar"\/>/d' "$d"/res/values/values.xml 2>/dev/null || true
    fix_res "$d/res"; res+=(-S "$d/res"); fi
  assets+=("$d/assets")
done
rm -rf "$T/aar"  # copy-dependencies never deletes: a changed/removed dependency would leave a stale .aar here

app=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$S" -F "$T/app.ap_" \
  $(for a in "${assets[@]}"; do [ -d "$a" ] && echo "-A $a"; done)
# One R for the app (+ R.navigation as an alias of R.xml: aapt v1 knows no navigation type); every AAR package gets
# an R whose nested classes extend the app's, as the JVM resolves getstatic through superclasses. (aapt's
# --extra-packages would write 68 full copies: 177 MB of R.java, +10 s in aapt, +10 s in javac.)
appR=$S/${app//.//}/R.java
sed -i 's/public static final class/public static class/' "$appR"
# androidx.core reads ColorStateListItem_android_lStar (API 31 attr, unknown to the API 29 framework): alias the app-namespace lStar
sed -i "s/^\( *\)public static final int ColorStateListItem_lStar = \([0-9]*\);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/" "$appR"
grep -q 'public static class xml ' "$appR" && sed -i '$s/^}$/    public static class navigation extends xml {}\n}/' "$appR"
types=$(sed -n 's/^    public static class \([a-z_]*\) .*/\1/p' "$appR")
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vxF "$app"); do
  mkdir -p "$S/${p//.//}"
  { echo "package $p; public final class R {"
    for t in $types; do echo "  public static final class $t extends $app.R.$t {}"; done
    echo "}"; } > "$S/${p//.//}/R.java"
done
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=$app
PROPS

# The stand-in server (stubs/standin/server): a hosts file mapping every *.example host that the app's code and
# resources name to this machine (the server rewrites it with the address it binds), and a certificate for those
# names that the test JVM trusts; both given to the JVM by surefire's argLine (pom.xml). Other names don't resolve.
sd=$T/standin; mkdir -p "$sd"
grep -rIhoE '[a-z0-9][a-z0-9.-]*\.example\b' src/main/java src/main/res | sort -u > "$sd/hostnames.new"
if ! cmp -s "$sd/hostnames.new" "$sd/hostnames" || [ ! -f "$sd/trust.p12" ]; then
  rm -f "$sd"/*.p12
  keytool -genkeypair -keystore "$sd/server.p12" -storetype PKCS12 -storepass standin -alias standin -keyalg RSA \
    -validity 3650 -dname CN=stand-in -ext "SAN=$(sed 's/^/dns:/' "$sd/hostnames.new" | paste -sd,)" 2>/dev/null
  keytool -exportcert -keystore "$sd/server.p12" -storepass standin -alias standin -rfc -file "$sd/server.crt" 2>/dev/null
  keytool -importcert -noprompt -keystore "$sd/trust.p12" -storetype PKCS12 -storepass standin -alias standin \
    -file "$sd/server.crt" 2>/dev/null
fi
mv "$sd/hostnames.new" "$sd/hostnames"
printf '127.0.0.1 localhost %s\n127.0.0.1 %s\n' "$(hostname)" "$(paste -sd' ' "$sd/hostnames")" > "$sd/hosts"
