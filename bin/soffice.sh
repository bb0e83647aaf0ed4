#!/usr/bin/env bash
# Office launcher of the proxy server (com.cylebex.log.OfficeInstance runs it as
# <working directory>/soffice.sh):
#   soffice.sh SOFFICE ARGS...   starts SOFFICE ARGS detached, logs its output to
#                                <UserInstallation path>_instance.log, prints "Success, process id: <pid>"
#   soffice.sh -t PID [NAME]     kills process PID (if its command line contains NAME)
#   soffice.sh -k PATTERN        kills every process whose command line contains PATTERN
#   soffice.sh -l PATTERN        lists those processes, one "pid [ <pid> ]" line each

# pids of the processes whose command line contains $1 (never this launcher)
find_pids() {
	local d pid parts cmd
	for d in /proc/[0-9]*; do
		pid="${d#/proc/}"
		[ "$pid" = "$$" ] && continue
		mapfile -d '' -t parts 2>/dev/null < "$d/cmdline" || continue
		cmd="${parts[*]}"
		[[ "$cmd" == *soffice.sh* ]] && continue
		[[ "$cmd" == *"$1"* ]] && echo "$pid"
	done
}

case "$1" in
-t)
	cmd="$(tr '\0' ' ' < "/proc/$2/cmdline" 2>/dev/null)"
	if [ -n "$cmd" ] && [[ "$cmd" == *"$3"* ]]; then
		kill -9 "$2" && echo "killed process id: $2"
	else
		echo "no process with id: $2 $3"
	fi
	;;
-k)
	for pid in $(find_pids "$2"); do
		kill -9 "$pid" 2>/dev/null && echo "killed process id: $pid"
	done
	;;
-l)
	for pid in $(find_pids "$2"); do
		echo "pid [ $pid ]"
	done
	;;
*)
	log=/dev/null
	for arg in "$@"; do
		case "$arg" in
			-env:UserInstallation=file://*) log="${arg#-env:UserInstallation=file://}_instance.log" ;;
		esac
	done
	setsid "$@" < /dev/null > "$log" 2>&1 &
	pid=$!
	sleep 1
	if kill -0 "$pid" 2>/dev/null; then
		# the space ends the id for the caller's parser
		echo "Success, process id: $pid "
	else
		echo "Failed to start: $*"
		exit 1
	fi
	;;
esac
