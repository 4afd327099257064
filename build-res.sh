# Unpacks the AAR dependencies onto the class path and links the app's and their resources with
# aapt: R classes into target/gen, the resource APK and its config for Robolectric.
set -e
T=target; rm -rf $T/gen $T/aarx; mkdir -p $T/gen $T/aarx $T/classes $T/test-classes/com/android/tools
S=""; P=""
for a in $T/aar/*.aar; do n=$(basename $a .aar); d=$T/aarx/$n; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes -x 'META-INF/*'
  [ -d $d/res ] && { S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"; }
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/gen --extra-packages ${P#:} -F $T/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
