package models;

import java.io.Serializable;

/**
 * A cast member; passed to ActorDetails under "ACTOR_DETAILS".
 */
public class ActorInfo implements Serializable {
    public String id, name, imageUrl;
}
