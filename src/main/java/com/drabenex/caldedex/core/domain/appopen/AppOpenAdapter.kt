package com.drabenex.caldedex.core.domain.appopen

import com.drabenex.caldedex.core.domain.mediation.adapters.Loadable
import com.drabenex.caldedex.core.domain.mediation.adapters.Showable

/** An adapter that loads and shows an app-open ad. */
interface AppOpenAdapter : Loadable, Showable
