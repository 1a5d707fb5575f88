ifstatus	0	0	offer0
ifstatus	0	1	wait0
ifstatus	0	2	done0
ifstatus	1	0	offer1
ifstatus	1	1	wait1
2	2	多亏了你，镇子平静多了。	0
goto	end
label	offer0
2	2	镇外的野狼越来越多，能帮我出城打倒3只野狼吗？	0
status	0	1
7	0
goto	end
label	wait0
2	2	野狼还在镇外游荡，从北门的守门人那里出城吧。	0
goto	end
label	done0
8	0
2	2	干得好！这些是给你的谢礼。	0
goto	end
label	offer1
2	2	还有一件事，请把这封信交给医师。	0
status	1	1
7	1
goto	end
label	wait1
2	2	医师就在镇子东边，信交给他就行。	0
label	end
