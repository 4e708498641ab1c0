/*
 * Index callback that treats the received value as a dialog id and shows that dialog on the level
 * activity.
 */
package ua.co.zenlario.movethsbba;

final class DialogRequester implements IndexListener {
    final LevelActivity activity;

    DialogRequester(LevelActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onIndexChanged(int v) {
        this.activity.showDialog(v);
    }
}
