/*
 * Runs a job that starts AlarmService with the stored name and, for a positive interval, schedules
 * itself again. The job's TAG, INTERVAL and NAME travel in its PersistableBundle extras, and
 * startagain copies them into the next job, so a repeating job keeps its id and settings across
 * runs and reboots. onStartJob finishes its work synchronously.
 */
package com.milenor.tabata.pro;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;
import android.text.format.DateUtils;

import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class MyJobService extends JobService {

   
	@Override
	public boolean onStartJob(JobParameters params) {
    	// TAG doubles as the job id used for cancelling and rescheduling.
    	int TAG = params.getExtras().getInt("TAG",0);
    	int INTERVAL = params.getExtras().getInt("INTERVAL",0);	
    	String NAME = params.getExtras().getString("NAME");	

    	Intent service = new Intent(this, AlarmService.class);
		// AlarmService receives the name under the extra key "TEST".
		service.putExtra("TEST",NAME);
		startService(service);    
		
		// A missing or zero INTERVAL makes the job run once.
		if (INTERVAL > 0) startagain(TAG,INTERVAL,NAME);
		// False tells the scheduler the work is already done, so jobFinished is never needed.
		return false;
  
	}
	
	private void startagain(int TAG, int INTERVAL, String NAME) {
    	
    	//set again alarmjob ...
	    cancelJobManager(TAG);
	  
	    ComponentName serviceComponentreboot = new ComponentName(getApplicationContext().getPackageName() , MyJobService.class.getName());
	    PersistableBundle bundle = new PersistableBundle();
	    bundle.putInt("TAG",TAG);
	    bundle.putInt("INTERVAL",INTERVAL);
	    bundle.putString("NAME",NAME);

	    // Example: INTERVAL 7 gives 7*86,400,000 = 604,800,000 ms.
	    JobInfo.Builder builderreboot = new JobInfo.Builder(TAG, serviceComponentreboot)
//		    setMinimumLatency is used so the job doesn't run more than once in the interval
	        .setMinimumLatency(INTERVAL * DateUtils.DAY_IN_MILLIS)     // INTERVAL days in ms
	        .setExtras(bundle)
	        .setPersisted(true); //job survives a reboot; needs the android.permission.RECEIVE_BOOT_COMPLETED permission

	    JobInfo myJob = builderreboot.build();
	    JobScheduler jobScheduler = (JobScheduler) getApplicationContext().getSystemService(JOB_SCHEDULER_SERVICE);
	  
	    if (jobScheduler != null) 
	    {
	    	jobScheduler.schedule(myJob);
	    }
   
	}
	
	private void cancelJobManager(int JOBID)
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)       //JobManager is >= API Level 21 LOLLIPOP!!!
		{
			JobScheduler jobScheduler = (JobScheduler) getApplicationContext().getSystemService(JOB_SCHEDULER_SERVICE);
			if (jobScheduler != null)
				jobScheduler.cancel(JOBID); 
		}
	}
	
	@Override
	public boolean onStopJob(JobParameters params) {
		// False means a job stopped by the system is not retried.
		return false;
	}
}
