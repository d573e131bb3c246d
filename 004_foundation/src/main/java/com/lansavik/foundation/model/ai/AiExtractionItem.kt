package com.lansavik.foundation.model.ai

public interface AiExtractionItem
