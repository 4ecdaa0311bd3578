#!/usr/bin/env bash
# Build helper for a plain-Maven Android app under Robolectric.
# Run by exec-maven-plugin at generate-sources, after maven-dependency-plugin copied the AARs to target/aar/{main,test}:
#      * classes.jar (+ libs/*.jar) of main AARs -> target/classes (Kotlin 2.x and javac see them there)
#      * classes.jar of test AARs (androidx.test) unpacked to target/aar-test-classes
#      * aapt2: R.java for ai.mnemo.whoo and every AAR package that has resources -> target/generated-sources/r
#      * aapt2: binary resources apk -> target/resources.ap_
#      * com/android/tools/test_config.properties for Robolectric -> target/test-classes
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
APP_PKG=ai.mnemo.whoo
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk

if ! command -v aapt2 >/dev/null 2>&1 || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "android-prep: installing aapt + android-framework-res with apt-get" >&2
  SUDO=""; [ "$(id -u)" -ne 0 ] && SUDO="sudo"
  $SUDO apt-get update -qq >/dev/null
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -qq aapt android-framework-res >/dev/null
fi

# unzip each AAR copied by maven-dependency-plugin into target/aar/<scope>-x/<name>/
for scope in main test; do
  rm -rf $T/aar/$scope-x
  for a in $T/aar/$scope/*.aar; do
    [ -f "$a" ] || continue
    n=$(basename "$a" .aar); mkdir -p $T/aar/$scope-x/$n; unzip -qo "$a" -d $T/aar/$scope-x/$n
  done
done

# target/kotlin-src is copied afresh after this script (pom.xml), so a deleted source leaves no copy behind
rm -rf $T/aar-test-classes $T/res-flat $T/generated-sources/r $T/kotlin-src
mkdir -p $T/classes $T/aar-test-classes $T/generated-sources/r $T/test-classes/com/android/tools
RES_DIRS=()
PKGS=()
for d in $T/aar/main-x/*/; do
  d=${d%/}
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  if [ -d "$d/libs" ]; then for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_DIRS+=("$d/res"); fi
  # an AAR needs its own R class only if it declares resources (R.txt not empty)
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PKGS+=("$pkg")
  fi
done
if [ -d $T/aar/test-x ]; then
  for d in $T/aar/test-x/*/; do
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/aar-test-classes
  done
fi
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -v "^$APP_PKG\$" | paste -sd: -)

# aapt2 (it ships in Debian's package "aapt" beside aapt): aapt v1 rejects the <id> tags and the
# repeated android:* attrs in declare-styleable that these AARs contain.
rm -rf $T/res-flat; mkdir -p $T/res-flat
OVERLAYS=()
i=0
for r in "${RES_DIRS[@]}"; do
  i=$((i+1)); out=$T/res-flat/$(printf '%03d' $i).zip
  aapt2 compile --dir "$r" -o "$out"
  OVERLAYS+=(-R "$out")
done
aapt2 compile --dir src/main/res -o $T/res-flat/app.zip
aapt2 link -o $T/resources.ap_ \
  -I "$FRAMEWORK_RES" \
  --manifest src/main/AndroidManifest.xml \
  --java $T/generated-sources/r \
  ${EXTRA:+--extra-packages "$EXTRA"} \
  --auto-add-overlay \
  "${OVERLAYS[@]}" -R $T/res-flat/app.zip

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
# copy-dependencies never deletes: drop the copies so that a changed version leaves no stale AAR behind
rm -rf $T/aar/main $T/aar/test
echo "android-prep: $(ls $T/aar/main-x | wc -l) AARs, R for $APP_PKG + ${#PKGS[@]} packages"
