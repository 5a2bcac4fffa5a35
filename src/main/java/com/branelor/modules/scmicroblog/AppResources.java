package com.branelor.modules.scmicroblog;

/**
 * The module's resource ids under the names its code uses; R is made by aapt from src/main/res.
 */
final class AppResources {
    static final class Strings {
        static final int OK = R.string.OK;
        static final int cancel = R.string.cancel;
        static final int db_login_protocol_scheme = R.string.db_login_protocol_scheme;
        static final int scmicroblog_article_name_required = R.string.scmicroblog_article_name_required;
        static final int scmicroblog_choose = R.string.scmicroblog_choose;
        static final int scmicroblog_common_permission_granted = R.string.scmicroblog_common_permission_granted;
        static final int scmicroblog_delete_error = R.string.scmicroblog_delete_error;
        static final int scmicroblog_delete_the_article = R.string.scmicroblog_delete_the_article;
        static final int scmicroblog_dropbox_key_error = R.string.scmicroblog_dropbox_key_error;
        static final int scmicroblog_error_creating_shareable_link = R.string.scmicroblog_error_creating_shareable_link;
        static final int scmicroblog_error_download_image = R.string.scmicroblog_error_download_image;
        static final int scmicroblog_error_upload_your_article = R.string.scmicroblog_error_upload_your_article;
        static final int scmicroblog_go_to_login = R.string.scmicroblog_go_to_login;
        static final int scmicroblog_login = R.string.scmicroblog_login;
        static final int scmicroblog_not_created_thumbnail = R.string.scmicroblog_not_created_thumbnail;
        static final int scmicroblog_permission_camera_and_storage_rational = R.string.scmicroblog_permission_camera_and_storage_rational;
        static final int scmicroblog_permission_camera_and_storage_required_toast = R.string.scmicroblog_permission_camera_and_storage_required_toast;
        static final int scmicroblog_permission_photo_library_rational = R.string.scmicroblog_permission_photo_library_rational;
        static final int scmicroblog_server_error = R.string.scmicroblog_server_error;
        static final int scmicroblog_upload_error = R.string.scmicroblog_upload_error;
    }

    static final class Ids {
        static final int scmicrblog_newArticle = R.id.scmicrblog_newArticle;
        static final int scmicrblog_save_article = R.id.scmicrblog_save_article;
        static final int scmicroblog_ButtonSelectDate = R.id.scmicroblog_ButtonSelectDate;
        static final int scmicroblog_Date = R.id.scmicroblog_Date;
        static final int scmicroblog_Description = R.id.scmicroblog_Description;
        static final int scmicroblog_EditDescription = R.id.scmicroblog_EditDescription;
        static final int scmicroblog_EditTitle = R.id.scmicroblog_EditTitle;
        static final int scmicroblog_Image = R.id.scmicroblog_Image;
        static final int scmicroblog_ImageButton = R.id.scmicroblog_ImageButton;
        static final int scmicroblog_ImageView = R.id.scmicroblog_ImageView;
        static final int scmicroblog_ProgressBar = R.id.scmicroblog_ProgressBar;
        static final int scmicroblog_ProgressBarStart = R.id.scmicroblog_ProgressBarStart;
        static final int scmicroblog_SelectDate = R.id.scmicroblog_SelectDate;
        static final int scmicroblog_Share = R.id.scmicroblog_Share;
        static final int scmicroblog_Title = R.id.scmicroblog_Title;
        static final int scmicroblog_VideoView = R.id.scmicroblog_VideoView;
        static final int scmicroblog_add_media = R.id.scmicroblog_add_media;
        static final int scmicroblog_editTitle = R.id.scmicroblog_editTitle;
        static final int scmicroblog_empty = R.id.scmicroblog_empty;
        static final int scmicroblog_image_center = R.id.scmicroblog_image_center;
        static final int scmicroblog_imageview_type = R.id.scmicroblog_imageview_type;
        static final int scmicroblog_list = R.id.scmicroblog_list;
        static final int scmicroblog_progressbar = R.id.scmicroblog_progressbar;
    }

    static final class Layouts {
        static final int scmicroblog_activity_edit = R.layout.scmicroblog_activity_edit;
        static final int scmicroblog_activity_image = R.layout.scmicroblog_activity_image;
        static final int scmicroblog_activity_login = R.layout.scmicroblog_activity_login;
        static final int scmicroblog_activity_show = R.layout.scmicroblog_activity_show;
        static final int scmicroblog_activity_video = R.layout.scmicroblog_activity_video;
        static final int scmicroblog_list_item = R.layout.scmicroblog_list_item;
        static final int scmicroblog_list_item_small = R.layout.scmicroblog_list_item_small;
        static final int scmicroblog_list_view = R.layout.scmicroblog_list_view;
    }

    static final class Drawables {
        static final int ic_camera_alt_grey600_48dp = R.drawable.ic_camera_alt_grey600_48dp;
        static final int scmicroblog_background = R.drawable.scmicroblog_background;
        static final int scmicroblog_background_empty = R.drawable.scmicroblog_background_empty;
        static final int scmicroblog_camera = R.drawable.scmicroblog_camera;
        static final int scmicroblog_camera_items = R.drawable.scmicroblog_camera_items;
        static final int scmicroblog_notebook = R.drawable.scmicroblog_notebook;
        static final int scmicroblog_photo_item = R.drawable.scmicroblog_photo_item;
    }

    static final class Menus {
        static final int scmicroblog_save_menu = R.menu.scmicroblog_save_menu;
    }

    static final class Arrays {
        static final int scmicroblog_choose = R.array.scmicroblog_choose;
    }
}
