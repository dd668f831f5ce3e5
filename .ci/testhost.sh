#!/bin/bash
# A device on a LAN of this machine's own, for the network-intruder scan test (RubNetWorkTest): a
# network namespace "lanhost" holding 198.51.100.2, joined to this machine's 198.51.100.1 by the
# veth pair lan0/lan1, with a permanent ARP entry. The scan's probes stay on this machine.
# Needs root; does nothing when lan0 is already there.
set -e
[ -e /sys/class/net/lan0 ] && exit 0
ip netns add lanhost
ip link add lan0 type veth peer name lan1
ip link set lan1 netns lanhost
ip addr add 198.51.100.1/30 dev lan0
ip link set lan0 up
ip netns exec lanhost ip addr add 198.51.100.2/30 dev lan1
ip netns exec lanhost ip link set lan1 up
ip neigh replace 198.51.100.2 lladdr "$(ip netns exec lanhost cat /sys/class/net/lan1/address)" dev lan0 nud permanent
