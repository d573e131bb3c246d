package com.lansavik.foundation.service.schedulesend.api

import de.jensklingenberg.ktorfit.Ktorfit

fun Ktorfit.createScheduleSendApi(): ScheduleSendApi =
    this.create(_ScheduleSendApiImpl(this))
