#!/usr/bin/env bash
# Starts the stand-in game with this mod: builds, then runs the game's client main with the mods on the classpath.
# Lines typed on standard input are the player's chat; a line starting with / is a command. End input to stop.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -Dstyle.color=never -DskipTests install
mvn -B -q -Dstyle.color=never -pl mod dependency:build-classpath -Dmdep.includeScope=compile -Dmdep.outputFile=target/classpath.txt
exec java -cp "mod/target/classes:$(cat mod/target/classpath.txt)" net.minecraft.client.main.Main run
