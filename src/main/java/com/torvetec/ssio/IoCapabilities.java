package com.torvetec.ssio;

public interface IoCapabilities {}
