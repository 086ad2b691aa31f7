# Unpacks the AARs, links the resources with aapt into R.java and target/eboopdf.ap_, and writes
# Robolectric's test_config.properties. Run by Maven (exec-maven-plugin) in generate-sources.
set -e
T=target
rm -rf $T/classes $T/r $T/aars
mkdir -p $T/classes $T/r $T/aars
res="-S src/main/res"
pkgs=""
for aar in $T/aar/*.aar; do
  d=$T/aars/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  if [ -d "$d/res" ]; then
    sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' "$d"/res/values*/*.xml 2>/dev/null || true
    res="$res -S $d/res"
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  pkgs="$pkgs${pkgs:+:}$p"
done
assets=""
for a in src/main/assets src/test/assets; do [ -d $a ] && assets="$assets -A $a"; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res $assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
  -J $T/r -F $T/eboopdf.ap_
javac -nowarn -d $T/classes $(find $T/r -name '*.java')
mkdir -p $T/classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/eboopdf.ap_" > $T/classes/com/android/tools/test_config.properties
