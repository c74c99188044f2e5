#!/usr/bin/env bash
# Android steps Maven cannot do by itself. Called from maven-antrun-plugin.
#   android-build.sh sources <basedir> <build-src>
#       copy src/main/java less the files listed in build/excluded.txt (one path a line), and stubs/ less the
#       files listed in STUBS_SKIP (when set), whose classes from an earlier build are removed from CLASSES
#   android-build.sh unpack <aar-files-dir> <aar-dir>
#       unzip each .aar (copied there by dependency:copy-dependencies) into <aar-dir>/<same path>/
#   android-build.sh aapt <basedir> <builddir> <aar-dir> <framework-res.apk>
#       aapt-compile src/main/res + every AAR's res/ (and src/main/assets) into <builddir>/resources.ap_ and
#       <builddir>/generated-sources/r/**/R.java (app package + one R per AAR package, same ids),
#       and write com/android/tools/test_config.properties (read by Robolectric) into target/classes.
#       Both read <builddir>/AndroidManifest.xml: src/main's with ${appIsInternational} set to
#       APP_IS_INTERNATIONAL (true: the international build, false: the CN build).
#       The app's own other packages in APP_PACKAGES (':'-joined) get the same R.
set -euo pipefail
JAR=${JAR:-jar}
case "$1" in
sources)
  BASE=$2; DEST=$3
  rm -rf "$DEST"; mkdir -p "$DEST"
  (cd "$BASE/src/main/java" && find . -type f -printf '%P\n' | grep -vxF -f "$BASE/build/excluded.txt" | tar -cf - -T -) | tar -xf - -C "$DEST"
  [ ! -d "$BASE/stubs" ] || (cd "$BASE/stubs" && find . -type f \( -name '*.kt' -o -name '*.java' \) -printf '%P\n' | grep -vxF -f "${STUBS_SKIP:-/dev/null}" | tar -cf - -T -) | tar -xf - -C "$DEST"
  # a served package stands for the skipped stand-ins: their classes from a build without it would shadow it
  [ -z "${STUBS_SKIP:-}" ] || sed 's/\.[a-z]*$//' "$STUBS_SKIP" | while IFS= read -r c; do rm -f "$CLASSES/$c.class" "$CLASSES/$c"\$*.class; done
  ;;
unpack)
  FILES=$2; AARS=$3
  rm -rf "$AARS"; mkdir -p "$AARS"
  find "$FILES" -name '*.aar' | sort | while IFS= read -r f; do
    rel=${f#"$FILES"/}; d="$AARS/${rel%.aar}"
    mkdir -p "$d"; (cd "$d" && "$JAR" xf "$f")
    echo "$d" >> "$AARS/dirs.txt"
  done
  echo "unpacked $(wc -l < "$AARS/dirs.txt") AARs"
  ;;
aapt)
  BASE=$2; OUT=$3; AARS=$4; FRAMEWORK=$5
  command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
  [ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }
  MANIFEST="$OUT/AndroidManifest.xml"
  sed "s/\${appIsInternational}/${APP_IS_INTERNATIONAL:-true}/" "$BASE/src/main/AndroidManifest.xml" > "$MANIFEST"
  RES=(-S "$BASE/src/main/res")
  PKGS=()
  while IFS= read -r d; do
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); fi
    if [ -n "$pkg" ] && [ -s "$d/R.txt" ]; then PKGS+=("$pkg"); fi
  done < "$AARS/dirs.txt"
  # aapt (v1) rejects some things aapt2 accepts in AAR res/: rewrite them (idempotent)
  #  <id name="x"/>                          -> <item type="id" name="x"/>
  #  <attr format="float" name="android:x"/> -> <attr name="android:x"/> (else "already defined")
  find "$AARS" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i \
    -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:\([^"]*\)"#<attr name="android:\1"#g' \
    -e 's#<attr name="android:\([^"]*\)" format="[^"]*"#<attr name="android:\1"#g'
  #  layouts etc.: forward references "@id/x" need "@+id/x" in aapt (v1)
  find "$AARS" -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i \
    -e 's#"@id/#"@+id/#g'
  GEN="$OUT/generated-sources/r"
  rm -rf "$GEN"; mkdir -p "$GEN"
  EXTRA=$(printf '%s\n' "${PKGS[@]}" ${APP_PACKAGES//:/ } | sort -u | paste -sd: -)
  aapt package -f -m --auto-add-overlay \
    -M "$MANIFEST" "${RES[@]}" -A "$BASE/src/main/assets" -I "$FRAMEWORK" \
    -J "$GEN" --extra-packages "$EXTRA" \
    -F "$OUT/resources.ap_"
  CFG="$OUT/classes/com/android/tools"
  mkdir -p "$CFG"
  cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n1)
PROPS
  echo "aapt: $(( ${#RES[@]} / 2 )) res dirs, ${#PKGS[@]} library R packages"
  ;;
*) echo "usage: $0 unpack|aapt ..." >&2; exit 2 ;;
esac
