package com.welvaRen.ui;

import com.welvaRen.ui.common.AJActivity;

public class AJInvitateFriends extends AJActivity {
}
