package f4;

import android.content.Intent;

final class c0_2 extends d0_2 {
    final Intent m;
    final c4.e_2 n;
    final int o;

    c0_2(Intent intent, c4.e_2 activity, int requestCode) {
        this.m = intent;
        this.n = activity;
        this.o = requestCode;
    }

    @Override
    public final void a() {
        Intent intent = this.m;
        // Does nothing for a null intent. Otherwise the activity is started with the given request code.
        if(intent != null) {
            this.n.startActivityForResult(intent, this.o);
        }

    }
}
