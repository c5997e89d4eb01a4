/*
 * Groups string constants by record kind: a content type and a device header value at the top,
 * then nested classes whose fields hold snake_case key names for profile, location, ground,
 * lookup-list and match data. Each nested class except Signin, UpdateUserProfile and Matches
 * starts with a NAME field holding a plural collection name, followed by the keys of one entry in
 * that collection. Several key texts, such as is_active, type_code, country_id and city_id, repeat
 * across classes as separate fields, so changing one constant leaves the others holding the old
 * text.
 */
package com.norvirex.academy.api;

public class ApiConstant {
    /**
     * CONTENT_TYPE is not final, so readers see whatever value was last assigned to it, while
     * HEADER_DEVICE_TYPE below is fixed.
     */
    public static String CONTENT_TYPE = "application/json";
    public static final String HEADER_DEVICE_TYPE = "android";

    /**
     * Four keys and no NAME entry: a message text plus three is_ prefixed flags.
     */
    public static class Signin {
        public static final String IS_NEW = "is_new";
        public static final String MESSAGE = "message";
        public static final String IS_PIN = "is_pin";
        public static final String IS_CAMPAIGN_START = "is_campaign_start";
    }

    /**
     * All final except CITY_ID; its text equals Cities.CITY_ID and Grounds.CITY_ID, and
     * COUNTRY_CODE equals Countries.COUNTRY_CODE, but each is its own field.
     */
    public static class UpdateUserProfile {
        public static final String USER_ID = "user_id";
        public static final String COUNTRY_CODE = "country_code";
        public static final String MOBILE = "mobile";
        public static final String EMAIL = "email";
        public static final String DOB = "dob";
        public static final String NAME = "name";
        public static final String BATTING_HAND = "batting_hand";
        public static final String PLAYER_SKILL = "player_skill";
        public static final String PROFILE_PHOTO = "profile_photo";
        public static String CITY_ID = "city_id";
    }

    /**
     * Besides id, name and code, each country entry carries mobile_min_length and
     * mobile_max_length, two length keys kept per country.
     */
    public static class Countries {
        public static String NAME = "countries";
        public static String COUNTRY_ID = "country_id";
        public static String COUNTRY_NAME = "country_name";
        public static String COUNTRY_CODE = "country_code";
        public static String MOBILE_MIN_LENGTH = "mobile_min_length";
        public static String MOBILE_MAX_LENGTH = "mobile_max_length";
        public static String IS_ACTIVE = "is_active";
    }

    /**
     * A state entry carries country_id, the key that Countries uses for its own id, which links
     * each state to a country.
     */
    public static class States {
        public static String NAME = "states";
        public static String STATE_ID = "state_id";
        public static String STATE_NAME = "state_name";
        public static String COUNTRY_ID = "country_id";
        public static String IS_ACTIVE = "is_active";
    }

    /**
     * A city entry carries both state_id and country_id, so it can be matched to either parent
     * level without going through States.
     */
    public static class Cities {
        public static String NAME = "cities";
        public static String CITY_ID = "city_id";
        public static String CITY_NAME = "city_name";
        public static String STATE_ID = "state_id";
        public static String COUNTRY_ID = "country_id";
        public static String IS_ACTIVE = "is_active";
        /**
         * The Java name and the key text differ here: ACTIVE_USER holds total_users, so a search
         * by key text will not find it by name.
         */
        public static String ACTIVE_USER = "total_users";
    }

    /**
     * Grounds hang off cities through city_id and add latitude and longitude keys for position.
     */
    public static class Grounds {
        public static String NAME = "grounds";
        public static String GROUND_ID = "ground_id";
        public static String GROUND_NAME = "ground_name";
        public static String CITY_ID = "city_id";
        public static String LATITUDE = "latitude";
        public static String LONGITUDE = "longitude";
        public static String IS_ACTIVE = "is_active";
    }


    /**
     * ExtraTypes, BowlingTypes and DismissTypes all use the same type and type_code key texts
     * beside their own id key.
     */
    public static class ExtraTypes {
        public static String NAME = "extra_types";
        public static String EXTRA_TYPE_ID = "extra_type_id";
        public static String TYPE = "type";
        public static String TYPE_CODE = "type_code";
        public static String IS_ACTIVE = "is_active";
    }

    public static class BowlingTypes {
        public static String NAME = "bowling_types";
        public static String BOWLING_TYPE_ID = "bowling_type_id";
        public static String TYPE = "type";
        public static String TYPE_CODE = "type_code";
        public static String IS_ACTIVE = "is_active";
    }

    /**
     * Unlike the other type lists, this one names its label key role and has no type_code.
     */
    public static class PlayingRoles {
        public static String NAME = "playing_roles";
        public static String PLAYING_ROLE_ID = "playing_role_id";
        public static String ROLE = "role";
        public static String IS_ACTIVE = "is_active";
    }

    /**
     * DismissTypes and MatchNoteTypes both add display_template to the type, type_code and
     * is_active keys.
     */
    public static class DismissTypes {
        public static String NAME = "dismiss_types";
        public static String DISMISS_TYPE_ID = "dismiss_type_id";
        public static String TYPE = "type";
        public static String TYPE_CODE = "type_code";
        public static String DISPLAY_TEMPLATE = "display_template";
        public static String IS_ACTIVE = "is_active";
    }

    public static class MatchNoteTypes {
        public static String NAME = "match_note_types";
        public static String MATCH_NOTE_TYPE_ID = "match_note_type_id";
        public static String TYPE = "type";
        public static String TYPE_CODE = "type_code";
        public static String DISPLAY_TEMPLATE = "display_template";
        public static String IS_ACTIVE = "is_active";
    }

    /**
     * Skills is a plain list of key and value pairs under the skills collection name.
     */
    public static class Skills {
        public static String NAME = "skills";
        public static String KEY = "key";
        public static String VALUE = "value";
    }

    /**
     * Match keys come in A and B pairs for team id, name, wickets, runs and overs played, next to
     * shared match fields and the result keys status, winning_team, winby and match_result.
     */
    public static class Matches {
        public static String MATCH_ID = "match_id";
        public static String TEAM_A_ID = "team_a_id";
        public static String TEAM_A = "team_a";
        public static String TEAM_B = "team_b";
        public static String TEAM_B_ID = "team_b_id";
        public static String GROUND_ID = "ground_id";
        public static String GROUND_NAME = "ground_name";
        public static String CITY_ID = "city_id";
        public static String CITY_NAME = "city_name";
        public static String MATCH_START_TIME = "match_start_time";
        public static String OVERS = "overs";
        public static String TYPE = "type";
        public static String TEAM_A_WICKET = "team_a_wicket";
        public static String TEAM_A_RUNS = "team_a_runs";
        public static String TEAM_B_WICKET = "team_b_wicket";
        public static String TEAM_B_RUNS = "team_b_runs";
        public static String TEAM_A_OVERS_PLAYED = "team_a_overs_played";
        public static String TEAM_B_OVERS_PLAYED = "team_b_overs_played";
        public static String STATUS = "status";
        public static String WINNING_TEAM = "winning_team";
        public static String WINBY = "winby";
        public static String MATCH_RESULT = "match_result";
    }
}
