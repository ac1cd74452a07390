#!/bin/sh
# Runs an OS command for a manager thread: exec.os.cmd.sh <context name> <command>.
# The first line names the context; the command's output follows it.
echo "exec.os.cmd.sh[$1]"
exec /bin/sh -c "$2"
