#!/usr/bin/env bash
# Maven puts no AAR on a class path: this fetches the libraries in tools/android-libs.txt, puts
# their classes in a file repository that pom.xml reads (local.android:all), and links every
# library's resources with Debian's aapt into the R sources and the APK that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
out=build/android repo=build/android/repo/local/android
rm -rf $out/res $out/gen && mkdir -p $out/res $out/fetch $out/gen $repo/all/1 $out/test-config/com/android/tools
dep() { echo "<dependency><groupId>$1</groupId><artifactId>$2</artifactId><version>$3</version><type>$4</type>${5:-}</dependency>"; }
deps= all= pkgs= res=
while IFS=$'\t' read -r coord type scope; do
  IFS=: read -r g a v <<<"$coord"
  deps+=$(dep $g $a $v $type '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>')
done < tools/android-libs.txt
echo "<project><modelVersion>4.0.0</modelVersion><groupId>local</groupId><artifactId>fetch</artifactId><version>1</version><dependencies>$deps</dependencies></project>" > $out/fetch/pom.xml
mvn -q -f $out/fetch/pom.xml dependency:copy-dependencies -Dmdep.prependGroupId=true -DoutputDirectory=../libs
while IFS=$'\t' read -r coord type scope; do
  IFS=: read -r g a v <<<"$coord"
  lib=$out/libs/$g.$a-$v.$type name=$g.$a
  mkdir -p $repo/$name/1
  if [ $type = aar ]; then
    unzip -p $lib classes.jar > $repo/$name/1/$name-1.jar
    if [ -z "$scope" ] && unzip -l $lib 'res/*' >/dev/null 2>&1; then
      unzip -qo $lib 'res/*' -d $out/res/$name && res+=" -S $out/res/$name/res"
      pkgs+=:$(unzip -p $lib AndroidManifest.xml | grep -o 'package="[^"]*"' | cut -d'"' -f2)
    fi
  else
    cp $lib $repo/$name/1/$name-1.jar
  fi
  echo "<project><modelVersion>4.0.0</modelVersion><groupId>local.android</groupId><artifactId>$name</artifactId><version>1</version></project>" > $repo/$name/1/$name-1.pom
  [ -n "$scope" ] || all+=$(dep local.android $name 1 jar)
done < tools/android-libs.txt
echo "<project><modelVersion>4.0.0</modelVersion><groupId>local.android</groupId><artifactId>all</artifactId><version>1</version><packaging>pom</packaging><dependencies>$all</dependencies></project>" > $repo/all/1/all-1.pom
# Debian's framework-res is API 29: drop the one attribute it lacks, and spell ids the long way.
find $out/res -path '*/values*/*.xml' -exec sed -i -E '/<attr name="android:lStar"\/>/d; s#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -m -J $out/gen -F $out/resources.ap_ $res --extra-packages ${pkgs#:}
echo "android_resource_apk=$PWD/$out/resources.ap_" > $out/test-config/com/android/tools/test_config.properties
