/*
 * Runs on BluetoothActivity's handler and reschedules itself until the adapter reports on.
 */
package net.sysarel.smartunlock;

// Waits for the Bluetooth adapter that BluetoothActivity turned on, then lists the bonded devices.
class BluetoothEnableWaiter
    implements Runnable
{

    final BluetoothActivity activity;

    BluetoothEnableWaiter(BluetoothActivity activity)
    {
        super();
        this.activity = activity;
    }

    public void run()
    {
        if(activity.bluetoothAdapter.isEnabled())
        {
            activity.progressDialog.dismiss();
            activity.loadDevices();
        } else
        {
            // Reposts itself with no retry limit; it stops only once the adapter reports enabled.
            activity.handler.postDelayed(this, 200L);
        }
    }
}
