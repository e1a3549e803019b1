package com.dratavia.ideallife.event

/** Posted when a link tab's web page reports "app.web.ready". */
class LinkTabWebInitedEvent
