ifstatus	3	1	order
10	1	3
ifvar	rad	1	a
ifvar	rad	2	b
2	3	上好的药水，出门必备！	0
goto	shop
label	a
2	3	受伤了？喝一瓶红药水就好。	0
goto	shop
label	b
2	3	今天的药水刚刚熬好。	0
label	shop
3	0	0
goto	end
label	order
8	3
2	3	铁匠的订单？好，我这就准备。	0
label	end
