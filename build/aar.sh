#!/bin/sh
# Called by Maven (generate-sources) after maven-dependency-plugin copied every AAR to target/aars.
# Unpacks each AAR, puts its classes.jar (+ libs/*.jar) into target/classes, compiles app + AAR
# resources with Debian's aapt into target/resources.ap_, generates R.java for the app package and
# every AAR package, and writes Robolectric's com/android/tools/test_config.properties.
set -eu
T=$PWD/target
rm -rf "$T/aar" "$T/r"; mkdir -p "$T/aar" "$T/r" "$T/classes" "$T/test-classes/com/android/tools"
S= P=
for f in "$T"/aars/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  [ -d "$d/res" ] && S="$S -S $d/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)"
done
# aapt1 lacks the <id> tag (lifecycle 2.3, savedstate 1.1) and a format on android: attrs (constraintlayout 2.1)
sed -i -e 's/<id name=/<item type="id" name=/' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/' \
  "$T"/aar/*/res/values*/*.xml
# aapt1 rejects forward @id/x references (material 1.4 layouts): declare every @+id up front
mkdir -p "$T/ids/values"
{ echo '<resources>'; grep -rhoE '@\+id/[A-Za-z0-9_.]+' src/main/res "$T"/aar/*/res | sort -u \
  | sed 's|@+id/\(.*\)|<item type="id" name="\1"/>|'; echo '</resources>'; } > "$T/ids/values/ids.xml"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $S -S "$T/ids" \
  --extra-packages "${P#:}" -J "$T/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.melvobex.currentproducts
EOF
