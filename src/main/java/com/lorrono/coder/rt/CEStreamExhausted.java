package com.lorrono.coder.rt;

import java.io.IOException;

// marker exception
@SuppressWarnings("serial")
public class CEStreamExhausted extends IOException {
}
