package jp.ne.d2c.next.activity;

final class MainWebviewActivity$19$1 implements Runnable {
    
    MainWebviewActivity$19$1(MainWebviewActivity$19 main) {
        host = main;
    }

    public final void run() {
        host.activity.stopAllIndicator();
    }

    final MainWebviewActivity$19 host;
}
