#!/bin/bash
# Builds the C stand-ins of the native libraries (stubs/native/lib<name>/*.c) into target/native.
set -euo pipefail
base=$1; target=$2; jhome=$3
[ -d "$jhome/include" ] || jhome=$(dirname "$jhome")
mkdir -p "$target/native"
for dir in "$base"/stubs/native/lib*/; do
  [ -d "$dir" ] || continue
  name=$(basename "$dir")
  gcc -shared -fPIC -O2 -Wall -I"$jhome/include" -I"$jhome/include/linux" -I"$base/stubs/native" \
    -o "$target/native/$name.so" "$dir"/*.c
done
