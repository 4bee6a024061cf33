#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the support library AARs (classes onto the class
# path, androidx.test ones for the tests) and has Debian's aapt make R.java and the resource apk.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=(-S src/main/res)
pkgs=()
for aar in "$t"/aars/*.aar; do
	name=$(basename "$aar" .aar)
	dir="$t/aars/$name"
	dest="$t/classes"
	case "$name" in androidx.test.*) dest="$t/test-classes" ;; esac
	if [ ! -e "$dir/.done" ]; then
		rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
		for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
			[ -f "$jar" ] || continue
			# support-v4's classes.jar holds only META-INF
			if [ -n "$(unzip -Z1 "$jar" | grep -v '^META-INF/')" ]; then
				unzip -q -o "$jar" -x 'META-INF/*' -d "$dest"
			fi
		done
		touch "$dir/.done"
	fi
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		res+=(-S "$dir/res")
		pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
	fi
done
extra=()
if [ ${#pkgs[@]} -gt 0 ]; then extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")"); fi
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk --custom-package com.elnolia.main \
	-J "$t/generated-sources/r" "${extra[@]}" -F "$t/resources.ap_"
