package com.torvetec.ssio;

public interface IoLifecycle {}
