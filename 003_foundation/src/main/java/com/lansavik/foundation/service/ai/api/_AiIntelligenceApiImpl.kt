package com.lansavik.foundation.service.ai.api

import de.jensklingenberg.ktorfit.Ktorfit

fun Ktorfit.createAiIntelligenceApi(): AiIntelligenceApi =
    create(_AiIntelligenceApiImpl(this))
