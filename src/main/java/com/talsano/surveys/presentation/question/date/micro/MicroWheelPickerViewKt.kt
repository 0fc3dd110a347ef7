package com.talsano.surveys.presentation.question.date.micro
