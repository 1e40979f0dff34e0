#!/bin/sh
# Starts the backend stand-in (backend.BackendServer) through Maven's test classpath: stubs/backend/run.sh [port]
# Default port 8765, base URL http://localhost:8765/ ; stop it with Ctrl-C.
cd "$(dirname "$0")/../.." || exit 1
exec mvn -q -B test-compile exec:java -Dexec.mainClass=backend.BackendServer -Dexec.classpathScope=test -Dexec.arguments="${1:-8765}"
