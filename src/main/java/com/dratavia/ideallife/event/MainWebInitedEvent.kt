package com.dratavia.ideallife.event

/** Posted when the main web page reports "app.web.ready". */
class MainWebInitedEvent
