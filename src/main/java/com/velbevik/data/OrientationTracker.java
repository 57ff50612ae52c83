/*
 * Turns accelerometer and magnetometer readings into a compass heading and passes it to an
 * OrientationListener, at most once per 250 ms. The heading is corrected for magnetic declination
 * and for screen rotation. The constructor looks up the sensors only when the sensor setting is
 * on; start registers this object for both sensors, and stop unregisters it and clears its working
 * state. Each event is low-pass filtered into gravity or geomagnetic, and once both vectors hold
 * data the rotation matrix yields an azimuth. setLocation must supply a fix before any heading is
 * produced, because it provides both the declination field and the position that
 * getRelativeBearing measures from.
 */
package com.velbevik.data;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.Surface;

import com.velbevik.util.GeoUtils;
import com.velbevik.util.StringUtils;

/**
 * Simple wrapper of orientation listener
 */
public final class OrientationTracker implements SensorEventListener {

    /**
     * Static, so it is shared by every instance; stop() sets it to null, after which start()
     * registers nothing until another tracker is constructed with sensors enabled.
     */
    private static SensorManager _sensorMgr;

    private static Sensor accelerometer;
    private static  Sensor magnetometer;
    
 

    // record the time of the last update, so we can modify the update rate.
    long lastUpdateTime = System.currentTimeMillis();
    
    
    /**
     * lowPass returns the array it was given as output, so after each event this field refers to
     * gravity or geomagnetic rather than to its own three-element array.
     */
    private static float[] smoothedValues = new float[3];
    
   // avoid variable declaration in the high-frequency callbacks (onSensorChanged)
   // this way, they get garbage collected less frequently.
   private float smoothingFactor = 0.111f; // low-pass weight of the newest sample

   /** temp. var. reused in the high frequency callbacks */
   private float[] gravity = new float[3];
   /** temp. var. reused in the high frequency callbacks */
   private float[] geomagnetic = new float[3];
   /** last azimuth passed to the listener */
   private float azimuth = 0.0f;
   
   /** temp. var. reused in the high frequency callbacks */
   private float[] rotationMatrix = new float[9];
   /** temp. var. reused in the high frequency callbacks */
   private float[] inclinationMatrix = new float[9];
   /** temp. var. reused in the high frequency callbacks */
   private float[] orientation = new float[3];

   
   /**
    * Last fix from setLocation; while it is null, no heading is computed and relative bearings are
    * 0.
    */
   private Location lastLocation;
   /**
    * Built from lastLocation in setLocation; its declination is added to every heading.
    */
   private GeomagneticField geomagneticField;
   
   /**
    * Set once each sensor's vector has a nonzero component, meaning both have reported; it is
    * never reset to false.
    */
   private boolean hasReading = false;
   private boolean enabled;
   private OrientationListener listener;
    /**
     * A Surface rotation constant; only ROTATION_270 changes the heading.
     */
    private int screenRotation;




    /**
     * When the sensor setting is off, the static sensor fields are left untouched and
     * onSensorChanged ignores every event.
     */
    public OrientationTracker ( OrientationListener listener,int screenRotation, Context context) {
        enabled = StringUtils.isSensorEnabled(context);
        this.screenRotation = screenRotation;
        this.listener = listener;

        if (enabled) {
	        _sensorMgr = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	        accelerometer = _sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	        magnetometer = _sensorMgr.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }
    }

    @Override
    public void onSensorChanged ( SensorEvent event ) {
        
    	// Any exception in the update path is caught and dropped, so a failure only loses that one
    	// event.
    	try {
    	if (!enabled)
        	return;
        
        // Without a fix there is no declination field, so nothing is computed.
        if (lastLocation == null)
        	return;

        // Events are also skipped while the listener reports itself active; the update below
        // repeats the same check.
        if ((lastLocation!=null) && listener.isActive())
        	return;
        
        int my_sensor = event.sensor.getType();

       // smooth 3 measurements 
       switch(my_sensor) {
       case Sensor.TYPE_ACCELEROMETER:
    	   
    	   
           // Each sensor smooths only its own vector, so gravity and geomagnetic advance
           // independently at their own event rates.
           smoothedValues = lowPass( event.values, gravity );
           
           // get a local copy of the sensor values
           for(int i=0; i<3; i++) {
               gravity[i] = smoothedValues[i];
           }
           
           // A nonzero magnetometer x component shows the other vector already holds data.
           if (geomagnetic[0] != 0)
        	   hasReading = true;
           
           break;

       case Sensor.TYPE_MAGNETIC_FIELD:
    	   
           smoothedValues = lowPass( event.values, geomagnetic );
        	   
           // get a local copy of the sensor values
           for(int i=0; i<3; i++) {
               geomagnetic[i] = smoothedValues[i];
           }
           
           if (gravity[2] != 0)
        	   hasReading = true;
           
           break;
       }

       if (!hasReading)
    	   return;

       // getRotationMatrix returns false when the two vectors cannot give a valid matrix, for
       // example in free fall; then no heading is sent.
       if (SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, gravity, geomagnetic)) {

	       // at this point, orientation contains the azimuth(direction), pitch and roll values.
	       SensorManager.getOrientation(rotationMatrix, orientation);
	       
	       // bearing is the value to use
	       if (System.currentTimeMillis() - lastUpdateTime > 250 && hasReading && enabled && !listener.isActive())
	       {
	           // Reached only when more than 250 ms have passed since the last heading was
	           // delivered, which limits how often the listener is called.
	           lastUpdateTime = System.currentTimeMillis();

   	            // Radians to degrees: orientation[0] lies in -π..π, so π/2 becomes 90. Adding the
   	            // declination moves it from magnetic to true north; for example, 90 with a
   	            // declination of -3 gives 87.
   	            float azimuthDeg = orientation[0] * 360.0f / (float) (2 * Math.PI);
   	            azimuthDeg+= geomagneticField.getDeclination();

                // Only ROTATION_270 subtracts 90, so a heading of 100 becomes 10; every other
                // rotation, and any negative value, leaves the heading unchanged.
                if (screenRotation >= 0) {
                    switch (screenRotation) {
                        case Surface.ROTATION_270:
                            azimuthDeg -= 90.0f;
                            break;
                    }
                }

				// Kept so getRelativeBearing can use the heading that was last delivered.
				azimuth = azimuthDeg;
               listener.setLevel( azimuthDeg );
   
	       }
       
       }
    	}
       catch (Exception e) {
    	   
       }
 
    }
    
    /**
     * Exponential smoothing, computed per axis in place as new = input·0.111 + old·0.889; for
     * example, old 0 and input 9.0 give 0.999. input must be no longer than output, which holds
     * three values.
     */
    private float[] lowPass( float[] input, float[] output ) {

       for( int i = 0; i < input.length; i++ ) {
           output[i] = (float) (input[i] * smoothingFactor + output[i] * (1.0 -smoothingFactor));
       }
       return output;
   }
 
    /**
     * Accuracy changes have no effect on the heading.
     */
    @Override
    public void onAccuracyChanged ( Sensor sensor, int arg1 ) {
        sensor.getType();
    }
    
    /**
     * Uses the last heading delivered to the listener, not the latest raw reading.
     */
    public float getRelativeBearing(double latitude, double longitude) {
    	return getRelativeBearingFrom(latitude, longitude, azimuth);
    }
    
    /**
     * Heading minus the bearing from the last fix to the target; for example, heading 90 and
     * bearing 30 give 60. The result is not wrapped, so it can fall outside -180..180. Returns 0
     * when there is no fix or the coordinates fail validation.
     */
    public float getRelativeBearingFrom(double latitude, double longitude, float currentBearing) {
    	
    	if ((lastLocation!=null) && GeoUtils.isValidCoordinate(latitude, longitude)) {
    		Location destLoc = new Location(LocationManager.GPS_PROVIDER);
    		destLoc.setLatitude(latitude);
    		destLoc.setLongitude(longitude);
    		float templeBearingFromNorth = lastLocation.bearingTo(destLoc);
    		return currentBearing -templeBearingFromNorth;
    	} else
    		return 0.0f;
    }

 
    /**
     * Both sensors use the game delay rate; nothing is registered if the shared manager is null.
     */
    public void start(){
        if (_sensorMgr != null) {
        	_sensorMgr.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        	_sensorMgr.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
        }
        
    }

    /**
     * Besides unregistering, this clears the static sensors, the working arrays and the listener,
     * so this instance cannot produce headings afterwards.
     */
    public void stop(){
        if (_sensorMgr != null) {
        	_sensorMgr.unregisterListener(this, accelerometer);
        	_sensorMgr.unregisterListener(this, magnetometer);
            _sensorMgr = null;
        }
        
        accelerometer = null;
        magnetometer = null;
        gravity = null;
        geomagnetic = null;
        
        rotationMatrix = null;
        inclinationMatrix = null;
        orientation = null;
        lastLocation = null;
        listener = null;
        geomagneticField = null;
    }

	/**
	 * A fix that GeoUtils treats as the same is ignored. A null fix clears lastLocation but keeps
	 * the previous field. The declination is evaluated at the current time.
	 */
	public void setLocation(Location fix) {
		if (!GeoUtils.isSameFix(lastLocation, fix)) {
			lastLocation = fix;

			if (lastLocation!=null)
				geomagneticField = new GeomagneticField(
		                (float)fix.getLatitude(),
		                (float)fix.getLongitude(),
		                (float)fix.getAltitude(),
		                System.currentTimeMillis());
		}
	}
    
}
