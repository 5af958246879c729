/*
 * Signed-in shell. A modal drawer lists the menu screens, and a top bar shows the current screen's
 * name with menu, notifications and profile buttons. The body swaps in the view whose name matches
 * ekran. ekran is a plain string shared by the drawer items, the top bar buttons, the back handler
 * and the when that picks the view, so all of them must use the same spellings. The unread count
 * is fetched again whenever ekran changes and is shown as a badge on the notifications button.
 */
package com.talvavio.nys

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvavio.nys.AlanDagilim.AlanDagilimView
import com.talvavio.nys.Auth.UserSession
import com.talvavio.nys.Ayarlar.AyarlarView
import com.talvavio.nys.Duyurular.DuyurularView
import com.talvavio.nys.Home.HomeView
import com.talvavio.nys.Notification.BildirimlerView
import com.talvavio.nys.Notification.okunmamisBildirimSayisi
import com.talvavio.nys.Profile.ProfileView
import com.talvavio.nys.Raporlarim.RaporlarimView
import com.talvavio.nys.Schedule.ScheduleView
import com.talvavio.nys.Talep.GelenTaleplerView
import com.talvavio.nys.Talep.RequestView
import com.talvavio.nys.Talep.TaleplerimView
import com.talvavio.nys.Team.TeamView
import com.talvavio.nys.Yardim.YardimView
import kotlinx.coroutines.launch

// Menüde sırasıyla görünen ekranlar; "Bildirimler" ve "Profil" üst çubuktaki simgelerden açılır.
private val menuEkranlari = listOf(
    "Ana Sayfa", "\u00c7izelge", "Alan Da\u011f\u0131l\u0131m\u0131", "Ekip", "Talep ve Bildirimler",
    "Taleplerim", "Gelen Talepler", "Raporlar\u0131m", "Duyurular", "Yard\u0131m", "Ayarlar"
)

@Composable
fun MainScreen(session: UserSession) {
    // rememberSaveable keeps the chosen screen across activity recreation. The unread count below
    // uses plain remember, so it restarts at 0 and is fetched again.
    var ekran by rememberSaveable { mutableStateOf("Ana Sayfa") }
    var okunmamis by remember { mutableIntStateOf(0) }
    // The drawer starts closed. It is opened and closed only through scope, because open and close
    // are animating suspend functions.
    val menu = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()

    // Okunmamış bildirim sayısı her ekran değişiminde tazelenir.
    LaunchedEffect(ekran) {
        // Also runs on first composition. Until it returns, the badge keeps the previous count.
        okunmamis = okunmamisBildirimSayisi(session)
    }

    // Back returns to Ana Sayfa from any other screen. On Ana Sayfa the handler is disabled, so
    // back falls through to the system's default handling.
    BackHandler(enabled = ekran != "Ana Sayfa") { ekran = "Ana Sayfa" }

    ModalNavigationDrawer(
        drawerState = menu,
        drawerContent = {
            ModalDrawerSheet {
                // Drawer header: the grid icon, the NYS title taking the free width, and a close
                // button.
                Row(
                    modifier = Modifier.fillMaxWidth().background(Color(0xFF2563EB)).padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    MainActivityComposables.gridIcon()
                    Text(
                        "NYS",
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        fontSize = 20.sp,
                        modifier = Modifier.padding(start = 12.dp).weight(1f)
                    )
                    IconButton(
                        onClick = { scope.launch { menu.close() } },
                        content = MainActivityComposables.closeIcon
                    )
                }
                // Scrollable so that all eleven items stay reachable on short screens.
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    // An item is selected only when its name equals ekran, so no item is
                    // highlighted while Bildirimler or Profil is open.
                    menuEkranlari.forEach { ad ->
                        NavigationDrawerItem(
                            label = { Text(ad) },
                            selected = ad == ekran,
                            onClick = {
                                ekran = ad
                                scope.launch { menu.close() }
                            },
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 2.dp)
                        )
                    }
                }
            }
        }
    ) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(ekran, fontWeight = FontWeight.Bold) },
                    navigationIcon = {
                        IconButton(
                            onClick = { scope.launch { menu.open() } },
                            content = MainActivityComposables.menuIcon
                        )
                    },
                    actions = {
                        IconButton(onClick = { ekran = "Bildirimler" }) {
                            // The badge is drawn only for a positive count and shows the number
                            // itself, so a count of 3 shows 3.
                            BadgedBox(badge = { if (okunmamis > 0) Badge { Text("$okunmamis") } }) {
                                MainActivityComposables.notificationsIcon()
                            }
                        }
                        IconButton(
                            onClick = { ekran = "Profil" },
                            modifier = Modifier.semantics { contentDescription = "Profil" },
                            content = MainActivityComposables.personIcon
                        )
                    }
                )
            }
        ) { icBosluk ->
            Box(Modifier.fillMaxSize().padding(icBosluk)) {
                // Names must match menuEkranlari exactly. Ana Sayfa has no branch of its own and,
                // like any unknown name, falls through to HomeView.
                when (ekran) {
                    "\u00c7izelge" -> ScheduleView(session)
                    "Alan Da\u011f\u0131l\u0131m\u0131" -> AlanDagilimView(session)
                    "Ekip" -> TeamView(session)
                    "Talep ve Bildirimler" -> RequestView(session)
                    "Taleplerim" -> TaleplerimView(session)
                    "Gelen Talepler" -> GelenTaleplerView(session)
                    "Raporlar\u0131m" -> RaporlarimView(session)
                    "Duyurular" -> DuyurularView(session)
                    "Yard\u0131m" -> YardimView(session)
                    "Ayarlar" -> AyarlarView(session)
                    "Bildirimler" -> BildirimlerView(session)
                    "Profil" -> ProfileView(session)
                    else -> HomeView(session)
                }
            }
        }
    }
}
