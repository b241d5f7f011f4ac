/*
 * Gathers resource ids from R into four nested classes, one per kind: strings, view ids, layouts
 * and drawables. Each field is a static int copied from the R field of the same name. Code can
 * therefore write AppResources.StringResources.retry instead of R.string.retry and get the same
 * value. These are ids only, to be passed to calls such as getString, findViewById or
 * setContentView; nothing here loads a resource.
 */
package resources;

/**
 * The R ids the newer screens read, by kind.
 */
public class AppResources {

    /**
     * String ids for getString or setText; each name matches its R.string field, so renaming a
     * string also means renaming its entry here.
     */
    public static class StringResources {
        /**
         * Fields are kept in alphabetical order within each class, which makes a missing or
         * doubled entry easy to spot.
         */
        public static final int cancel = R.string.cancel;
        public static final int chat = R.string.chat;
        public static final int comment_flagged = R.string.comment_flagged;
        public static final int connection_error = R.string.connection_error;
        public static final int empty_password_error = R.string.empty_password_error;
        public static final int enter_password_message = R.string.enter_password_message;
        public static final int enter_password_title = R.string.enter_password_title;
        public static final int exit_toast = R.string.exit_toast;
        public static final int facebook_login_cancelled = R.string.facebook_login_cancelled;
        public static final int facebook_login_error = R.string.facebook_login_error;
        public static final int flag = R.string.flag;
        public static final int flag_comment_message = R.string.flag_comment_message;
        public static final int flag_not_allowed = R.string.flag_not_allowed;
        public static final int login_failed = R.string.login_failed;
        public static final int login_label = R.string.login_label;
        public static final int logout_dialog_message = R.string.logout_dialog_message;
        public static final int logout_label = R.string.logout_label;
        public static final int ok = R.string.ok;
        /**
         * These two quiz strings are separate from the quiz strings that QuizFragment reads
         * through R directly.
         */
        public static final int quiz_dialog_message = R.string.quiz_dialog_message;
        public static final int quiz_dialog_positive = R.string.quiz_dialog_positive;
        public static final int retry = R.string.retry;
        public static final int sign_in_link_text = R.string.sign_in_link_text;
        public static final int something_went_wrong = R.string.something_went_wrong;
        public static final int submit = R.string.submit;
        public static final int token_login_failed = R.string.token_login_failed;
        public static final int try_again = R.string.try_again;
    }

    /**
     * View ids for findViewById; an id absent from the layout in use makes findViewById return
     * null, not fail here.
     */
    public static class IdResources {
        public static final int actor_image = R.id.actor_image;
        public static final int actor_name = R.id.actor_name;
        public static final int back_arrow = R.id.back_arrow;
        public static final int back_button = R.id.back_button;
        public static final int back_icon = R.id.back_icon;
        public static final int blurred_image = R.id.blurred_image;
        public static final int comment_input = R.id.comment_input;
        public static final int comments_list = R.id.comments_list;
        public static final int container_frame = R.id.container_frame;
        public static final int dim_layer = R.id.dim_layer;
        public static final int drawer_layout = R.id.drawer_layout;
        public static final int empty_state = R.id.empty_state;
        public static final int facebook_button_container = R.id.facebook_button_container;
        public static final int facebook_login_button = R.id.facebook_login_button;
        public static final int favorites_button = R.id.favorites_button;
        public static final int flipped_icon = R.id.flipped_icon;
        public static final int fragment_container = R.id.fragment_container;
        public static final int home_button = R.id.home_button;
        public static final int loading_overlay = R.id.loading_overlay;
        public static final int login_button = R.id.login_button;
        public static final int login_text = R.id.login_text;
        public static final int logout_button = R.id.logout_button;
        public static final int menu_button = R.id.menu_button;
        /**
         * movies_list and no_movies_text are the same ids that MovieListFragment looks up through
         * R.
         */
        public static final int movies_list = R.id.movies_list;
        public static final int no_comments_text = R.id.no_comments_text;
        public static final int no_movies_text = R.id.no_movies_text;
        public static final int placeholder_button = R.id.placeholder_button;
        public static final int profile_button = R.id.profile_button;
        public static final int profile_image = R.id.profile_image;
        public static final int quiz_badge = R.id.quiz_badge;
        public static final int quiz_button = R.id.quiz_button;
        public static final int send_button = R.id.send_button;
        public static final int settings_button = R.id.settings_button;
        public static final int side_icon = R.id.side_icon;
        public static final int sign_in_link = R.id.sign_in_link;
        public static final int skip_button = R.id.skip_button;
        public static final int swipe_refresh = R.id.swipe_refresh;
        public static final int toolbar_back = R.id.toolbar_back;
        public static final int toolbar_title = R.id.toolbar_title;
        public static final int user_name_text = R.id.user_name_text;
    }

    /**
     * Layout ids for the activity screens, as passed to setContentView or an inflater.
     */
    public static class LayoutResources {
        public static final int activity_actor_details = R.layout.activity_actor_details;
        public static final int activity_chat = R.layout.activity_chat;
        public static final int activity_landing = R.layout.activity_landing;
        public static final int activity_main = R.layout.activity_main;
    }

    /**
     * Drawable ids; default_profile_image is the drawable ProfileFragment passes to its image
     * options.
     */
    public static class DrawableResources {
        public static final int default_profile_image = R.drawable.default_profile_image;
        public static final int drawer_icon = R.drawable.drawer_icon;
        public static final int ic_back = R.drawable.ic_back;
        public static final int placeholder = R.drawable.placeholder;
    }
}
