package jp.ne.d2c.next;

public final class R {}
