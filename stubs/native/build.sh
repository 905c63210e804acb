#!/usr/bin/env bash
# Builds the native stand-ins: the libraries that TcCallManager and MediaEngineCoreManager load.
# The gateway stand-in (call manager and media engine) goes into libCM_IP3051.so and
# libCM_IP3054.so, one per app type; the media libraries and os_utils are empty.
# Usage: build.sh <JDK home> <output folder>
set -e
jdk=$1 out=$2 src=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$out"
for lib in avutil avcore avcodec swscale os_utils; do
  gcc -shared -fPIC -o "$out/lib$lib.so" -x c /dev/null
done
for lib in CM_IP3051 CM_IP3054; do
  gcc -shared -fPIC -O1 -Wall -I"$jdk/include" -I"$jdk/include/linux" -o "$out/lib$lib.so" "$src"/*.c -lpthread
done
