/*
 * Holds fixed Compose UI fragments for a help and support screen: header, icons, input
 * placeholders and button labels. Each fragment is stored as a composable lambda in a singleton
 * object, so callers can pass it straight into a slot parameter. The only nesting is helpHeader,
 * which places helpHeaderIcon inside its rounded tile. Nothing here takes parameters or holds
 * state, so the fragments can be used in any order.
 */
package com.talvavio.nys.Yardim

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.HelpOutline
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.QuestionAnswer
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Each member is a val that is initialized once, when the object is first accessed. Every caller
 * therefore receives the same lambda instance rather than a fresh lambda built during composition.
 */
internal object YardimStaticContent {
    /**
     * The 28dp icon is centered in a Box so it sits in the middle of helpHeader's 50dp Surface,
     * leaving (50 - 28) / 2 = 11dp on every side.
     */
    val helpHeaderIcon: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            Icon(
                imageVector = Icons.Default.HelpOutline,
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = Color(0xFF2563EB),
            )
        }
    }

    /**
     * Lays out a tinted rounded tile holding the help icon, then a 14dp gap, then a bold 20sp
     * title above a 12sp subtitle, all start-aligned and padded 18dp inside a full-width row.
     */
    val helpHeader: @Composable () -> Unit = {
        Row(
            modifier = Modifier.fillMaxWidth().padding(18.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // The lambda is read only when helpHeader composes, not during object initialization,
            // so the declaration order of helpHeaderIcon and helpHeader does not matter.
            Surface(
                modifier = Modifier.size(50.dp),
                shape = RoundedCornerShape(15.dp),
                color = Color(0xFFEFF6FF),
                content = YardimStaticContent.helpHeaderIcon,
            )

            Spacer(modifier = Modifier.width(14.dp))

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = "Yardım & Destek",
                    color = Color(0xFF0F172A),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                )

                Spacer(modifier = Modifier.height(3.dp))

                Text(
                    text = "NYS mobil uygulaması hakkında yardım alın",
                    color = Color(0xFF64748B),
                    fontSize = 12.sp,
                )
            }
        }
    }

    /**
     * Uses the same Box-centered pattern as helpHeaderIcon but at 21dp; questionAnswerIcon repeats
     * it with a different tint.
     */
    val supportAgentIcon: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            Icon(
                imageVector = Icons.Default.SupportAgent,
                contentDescription = null,
                modifier = Modifier.size(21.dp),
                tint = Color(0xFF2563EB),
            )
        }
    }

    /**
     * No size modifier is set, so this icon and the next three take Icon's default size and share
     * a single gray tint.
     */
    val emailIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Email,
            contentDescription = null,
            tint = Color(0xFF64748B),
        )
    }

    val phoneIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Phone,
            contentDescription = null,
            tint = Color(0xFF64748B),
        )
    }

    val businessIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Business,
            contentDescription = null,
            tint = Color(0xFF64748B),
        )
    }

    val badgeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Badge,
            contentDescription = null,
            tint = Color(0xFF64748B),
        )
    }

    /**
     * Only the font size is fixed here; the color is not set, so it comes from the surrounding
     * content color or text style of whatever slot receives this placeholder.
     */
    val selectPlaceholder: @Composable () -> Unit = {
        Text(
            text = "Seçiniz...",
            fontSize = 13.sp,
        )
    }

    val messagePlaceholder: @Composable () -> Unit = {
        Text(
            text = "Yaşadığınız sorunu veya talebinizi detaylıca açıklayınız...",
            fontSize = 13.sp,
        )
    }

    val questionAnswerIcon: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            Icon(
                imageVector = Icons.Default.QuestionAnswer,
                contentDescription = null,
                modifier = Modifier.size(21.dp),
                tint = Color(0xFF475569),
            )
        }
    }

    /**
     * The RowScope receiver lets this be passed as a button's row content, where the icon, the 5dp
     * spacer and the label are placed left to right.
     */
    val retryButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )

        Spacer(modifier = Modifier.width(5.dp))

        Text(
            text = "Tekrar Dene",
            fontWeight = FontWeight.SemiBold,
        )
    }

    /**
     * Also declared with a RowScope receiver, so it fits the same button content slot as
     * retryButtonContent.
     */
    val okButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "Tamam")
    }
}
