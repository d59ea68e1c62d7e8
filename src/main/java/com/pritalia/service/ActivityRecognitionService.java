package com.pritalia.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.pritalia.R;
import com.pritalia.helper.Logger;

/**
 * IntentService running on a worker thread; each recognition intent is handled once, and results
 * leave only through a broadcast whose action carries the app scheme suffix.
 */
public class ActivityRecognitionService extends IntentService {

    // la constante qui va identifier d'une manière unique le broacast intent
    public static final String BROADCAST = "com.pritalia.service.ACTIVITY_RECOGNITION_DATA";
    public static final String MOST_PROBABLE_ACTIVITY = "mostProbableActivity";

    private static final Logger logger = Logger.getLogger(ActivityRecognitionService.class);

    public ActivityRecognitionService() {
        super("SmartPark Activity Recognition Service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents without a recognition result are ignored, so no broadcast is sent for them.
        if (ActivityRecognitionResult.hasResult(intent)) {
            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);

            // trace des activités détectées avec leur taux de confiance
            String msgLog = "";
            for (DetectedActivity activity : result.getProbableActivities()) {
                msgLog += "  " + toString(activity.getType()) + ":" + activity.getConfidence();
            }
            logger.i("SmartPark - activities: " + msgLog);

            // calcul du resultat
            int mostProbableActivity = getMostProbableUsefulActivity(result);

            // envoi le résultat à qui le demande
            Intent i = new Intent(ActivityRecognitionService.BROADCAST + "." + getString(R.string.app_scheme));
            // The extra is -1 when no activity scored above zero; receivers must treat -1 as "no
            // usable answer".
            i.putExtra(MOST_PROBABLE_ACTIVITY, mostProbableActivity);
            sendBroadcast(i);

            logger.i("SmartPark - Most probable activity: " + toString(mostProbableActivity));
        }
    }

    /**
     * Les activités utiles (pour le stockage d'une place) sont IN_VEHICLE et ON_FOOT : elles reçoivent un poids très haut
     * (+100) si leur % de confiance est d'au moins 20. Les autres sont prises en compte uniquement selon leur % de confiance.
     *
     * @param result La liste des activités probables
     * @return l'activité la plus probable qui est aussi utile (voir les explications de la fonction).
     */
    private int getMostProbableUsefulActivity(ActivityRecognitionResult result) {
        // par défaut j'initialise à -1 : si aucune activité n'a un score positif, on ne prend pas en compte la réponse
        int mostProbableActivity = -1;
        // Starting at 0 with a strict comparison means an activity of 0% confidence can never be
        // chosen, and on ties the first listed activity wins.
        int maxScore = 0;
        String msg = "Detected activities: ";
        for (DetectedActivity activity : result.getProbableActivities()) {
            msg += toString(activity.getType()) + ":" + activity.getConfidence() + "   ";
            // ajoute au points d'activité son pourcentage de confiance
            int score = activity.getConfidence();
            // ajoute un points très haut si l'activité est "in_vehicle" ou "on_foot" et que son taux de confiance est >= 20%
            if ((activity.getType() == DetectedActivity.IN_VEHICLE || activity.getType() == DetectedActivity.ON_FOOT)
                    && activity.getConfidence() >= 20) {
                // Example: IN_VEHICLE at 25% scores 125 and beats STILL at 70%; IN_VEHICLE at 19%
                // scores only 19 and loses.
                score += 100;
            }
            if (score > maxScore) {
                maxScore = score;
                mostProbableActivity = activity.getType();
            }
        }

        // Envoyer l'info à papetrail
        logger.papertrail(this, msg, "SmartPark");

        return mostProbableActivity;
    }

    /**
     * Maps an activity type to a log label; any type not listed, including -1, yields "unknown".
     */
    public static String toString(int detectedActivityType) {
        String type;
        switch (detectedActivityType) {
            case DetectedActivity.ON_BICYCLE:
                type = "on_bycicle";
                break;
            case DetectedActivity.IN_VEHICLE:
                type = "in_vehicle";
                break;
            case DetectedActivity.ON_FOOT:
                type = "on_foot";
                break;
            case DetectedActivity.RUNNING:
                type = "running";
                break;
            case DetectedActivity.WALKING:
                type = "walking";
                break;
            case DetectedActivity.STILL:
                type = "still";
                break;
            case DetectedActivity.TILTING:
                type = "tilting";
                break;
            default:
                type = "unknown";
                break;
        }

        return type;
    }
}
