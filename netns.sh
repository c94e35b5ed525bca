#!/bin/sh
# Runs the given command (as root) in a private network namespace: lo is up, 10.77.0.1 is this side of a veth
# pair, 10.77.0.2 and 10.77.0.3 answer on the other side, nothing else answers and nothing leaves the namespace.
exec unshare -n sh -c 'ip link set lo up; ip link add v0 type veth peer name v1;
  ip addr add 10.77.0.1/24 dev v0; ip addr add 10.77.0.2/24 dev v1; ip addr add 10.77.0.3/24 dev v1;
  ip link set v0 up; ip link set v1 up; exec "$@"' netns "$@"
