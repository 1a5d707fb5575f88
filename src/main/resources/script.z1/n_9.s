ifstatus	2	0	offer
ifstatus	2	2	done
2	9	我送你回镇上吧。	0
0	1	10,2
goto	end
label	offer
2	9	狼王就在北边。先看我教你一招流星雨！	0
11	1
state	2
status	2	1
7	2
goto	end
label	done
8	2
2	9	你竟然打倒了狼王！这颗狼牙归你了。	0
label	end
