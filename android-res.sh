#!/bin/sh
# Run by Maven in generate-sources: unzips the AARs, compiles res/ with Debian's aapt (navigation graphs as xml),
# writes R classes for the app and its libraries and Robolectric's test_config.properties.
set -e
P=$PWD; T=$P/target; cd $T; rm -rf r; mkdir -p classes r test-classes/com/android/tools
for a in aar/*.aar; do
  d=${a%.aar}; [ -d $d ] && continue
  unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d classes; done
  rm -rf $d/res/*-v3[0-9]*
  [ -f $d/res/values/values.xml ] && sed -i -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
    -e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
    -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' $d/res/values/values.xml
done
rm -rf res && cp -r $P/src/main/res res
[ -d res/navigation ] && mkdir -p res/xml && mv res/navigation/* res/xml/ && rmdir res/navigation
find res aar/*/res -name '*.xml' ! -path '*/values*' | xargs sed -i 's#"@id/#"@+id/#g; s#@navigation/#@xml/#g'
set --; for d in aar/*/res; do set -- "$@" -S $d; done
PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $P/src/main/AndroidManifest.xml)
aapt package -f -m --auto-add-overlay -M $P/src/main/AndroidManifest.xml -S res "$@" \
  -I /usr/share/android-framework-res/framework-res.apk -J r -F resources.ap_
R=r/$(echo $PKG | tr . /)/R.java
awk '/class xml \{/{x=1} x{b=b $0 "\n"} {print} x&&/^    }/{x=0; sub(/class xml/,"class navigation",b); printf "%s", b}' $R |
  sed 's/public static final class/public static class/' > $R.tmp && mv $R.tmp $R
TYPES=$(sed -n 's/^    public static class \([a-z]*\) {/\1/p' $R)
for L in $(sed -n 's/.*package="\([^"]*\)".*/\1/p' aar/*/AndroidManifest.xml | sort -u); do
  [ $L = $PKG ] && continue; mkdir -p r/$(echo $L | tr . /)
  { echo "package $L; public final class R {"; for t in $TYPES; do echo "public static final class $t extends $PKG.R.$t {}"; done; echo "}"; } > r/$(echo $L | tr . /)/R.java
done
cat > test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$P/src/main/AndroidManifest.xml
EOF
